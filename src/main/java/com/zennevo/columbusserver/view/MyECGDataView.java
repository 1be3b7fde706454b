/*
 * Draws a moving trace from chunks of float samples. addData appends each chunk to bufferList, and
 * also to dataList while recording. A Timer, after 600 ms and then every 200 ms, copies `points`
 * samples from a read cursor (pListIndex, pBufferIndex) into values, asks for a redraw and moves
 * the cursor on by `step` samples. onDraw joins the values with line segments. getData turns
 * recorded samples, or the newest chunk, into comma-separated text. The timer thread writes values
 * and the cursor while the UI thread draws, which is why postInvalidate is used.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.zennevo.columbusserver.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyECGDataView  extends View{
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 网格线
	private Paint mLine2Paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 数值线
	private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 背景画笔
	
	private List<float[]> bufferList;
	
	private List<float[]> dataList;
	
	private int points = 250;
	private int step = 20;
	
	/**
	 * This is the read cursor: a chunk in bufferList and a sample inside that chunk.
	 */
	int pListIndex = 0;
	int pBufferIndex = 0;
	
	float[] values;
	private String type;
	
	private boolean start = false;
	
	public final String mFTA901B = "FT-A901B";
	public final String mAerotel = "Aerotel";
	
	private float apex = 3f;// 一半高度
	final float rows = 20;
	final float colums = 80;
	
	public MyECGDataView(Context context, int points, float apex, int step, String type) {
		super(context);
		// init runs before points is assigned, so the initial zero chunk always has the default
		// length of 250.
		init();
		this.points = points;
		this.apex = apex;
		this.step = step;
		this.type = type;
	}
	
	public MyECGDataView(Context context, String type) {
		super(context);
		this.type= type;
		init();
	}

	private void init() {
		mBgPaint.setColor(0x00000000);
		mLinePaint.setColor(0xff000000);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(1);
		
		mLine2Paint.setColor(0xff000000);
		mLine2Paint.setAntiAlias(true);
		mLine2Paint.setStyle(Paint.Style.STROKE);
		mLine2Paint.setStrokeWidth(3);
		
		
		bufferList = new ArrayList<float[]>();
		
		float[] initvalues = new float[points];
		// The zero chunk means the trace starts out flat and the buffer is never empty.
		addData(initvalues);
	}

	/**
	 * Starting a recording clears the earlier one, and chunks added before this call are not
	 * recorded.
	 */
	public void startrecordData() {
		if(dataList == null) {
			dataList = new ArrayList<float[]>();
		} else {
			dataList.clear();
		}
		start = true;
		
		mLine2Paint.setColor(getContext().getResources().getColor(R.color.main_color));
	}
	
	public void stoprecordData() {
		start = false;
		mLine2Paint.setColor(0xff000000);
	}
	

	Timer timer;

	public void start() {
		// Repeated calls keep a single timer; after stop, a call to start creates a new one.
		if (timer == null) {
			timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				public void run() {
					setValues();
				}
			};
			timer.schedule(timerTask, 600, 200);
		}

	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBg(canvas);
		showData(canvas);
	}

	public void addData(float[] data) {
		if (bufferList != null) {
			bufferList.add(data);
			// dataList exists once startrecordData has run, and start is only set there, so the
			// list is never null here.
			if(start){
				dataList.add(data);
			}
		}
	}

	/**
	 * Returns "" when nothing is buffered, and null for FT-A901B if recording never began. For
	 * example, FT-A901B with recorded chunks [1,2] and [3] gives the header followed by
	 * "1.0,2.0,3.0". Other types format only the newest chunk.
	 */
	public String getData() {
		String data = "";
		if(bufferList == null || bufferList.size() < 1) {
			return data;
		}
		
		if (type.equals(mFTA901B)) {
			if (dataList != null) {
				data += "3.00, 5.00, 0.20, 10.00, 25,";
				for (int i = 0; i < dataList.size(); i++) {
					float[] fs = dataList.get(i);
					if (i == dataList.size() - 1) {
						for (int j = 0; j < fs.length; j++) {
							float f = fs[j];
							if (j != fs.length - 1) {
								data += f + ",";
							} else {
								data += f;
							}
						}
					} else {
						for (int j = 0; j < fs.length; j++) {
							float f = fs[j];
							data += f + ",";
						}
					}
				}
			} else {
				return null;
			}

		} else {
			float[] fs = bufferList.get(bufferList.size() - 1);
			data += "3.00, 4.00, 0.20, 2.67, 25,";
			for (int i = 0; i < fs.length; i++) {
				float f = fs[i];
				if (i != fs.length - 1) {
					data += f + ",";
				} else {
					data += f;
				}
			}
		}
		return data;
	}

	

	private void setValues() {
		values = new float[points];
		// The local copies let the window be filled without moving the shared cursor, which only
		// adjustIndex advances. Positions past the last chunk read as 0. For example, with 250
		// points, chunks of 100 and the cursor at (0,50), the window is samples 50–99 of chunk 0
		// and all of chunks 1 and 2.
		int pListIndex = this.pListIndex;
		int pBufferIndex = this.pBufferIndex;
		
		for(int i = 0; i < points; i++) {
			if(pListIndex >= bufferList.size()) {
				values[i] = 0;
			}else{
				float[] buffer = bufferList.get(pListIndex);
				float value = buffer[pBufferIndex];
				values[i] = value;
				if(pBufferIndex == buffer.length - 1) {
					pBufferIndex = 0;
					pListIndex++;
				}else{
					pBufferIndex++;
				}
			}
		}
		
		postInvalidate();
		
		// A step of 20 every 200 ms moves the window by 100 samples per second.
		adjustIndex(step);
	}
	
	/**
	 * This stops at the end of the buffer. Once pListIndex reaches the list size, every window
	 * reads as zeros until more chunks are added.
	 */
	public void adjustIndex(int step) {
		if(pListIndex < bufferList.size()) {
			for(int i = 0; i < step; i++) {
				if(pListIndex >= bufferList.size()) {
					break;
				}
				float[] buffer = bufferList.get(pListIndex);
				if(buffer.length - 1 == pBufferIndex) {
					pBufferIndex = 0;
					pListIndex++;
				}else{
					pBufferIndex++;
				}
			}
		}
	}
	
	/**
	 * Turns a flat sample index into a chunk and an offset. For example, with chunks of 100, index
	 * 250 becomes chunk 2, offset 50. An index beyond the data leaves the cursor on the last
	 * sample.
	 */
	public void setIndex(int index) {
		int pindex = 0;
		for(int i = 0; i < bufferList.size(); i++) {
			pListIndex = i;
			float[] buffer = bufferList.get(pListIndex);
			if(buffer.length + pindex > index) {
				pBufferIndex = index - pindex;
				break;
			} else {
				pindex += buffer.length;
				pBufferIndex = buffer.length - 1;
			}
		}
		
		setValues();
		postInvalidate();
	}
	

	public void showData(Canvas canvas) {
		if(values == null || values.length <= 0) {
			return;
		}
		
		// Consecutive samples are width/points apart, so the whole window always spans the full
		// width.
		float pwidth = getWidth() * 1.f / points;
		for (int i = 1; i < points; i++) {
			canvas.drawLine((i - 1) * pwidth, getpointy(values[i - 1]), i
					* pwidth, getpointy(values[i]), mLine2Paint);
		}
	}

	/**
	 * A value of apex maps to the top, 0 to the middle and -apex to the bottom. For example, with
	 * a height of 400 and an apex of 3, the value 1.5 gives 200 - 100 = 100.
	 */
	public float getpointy(float y) {
		float height = getHeight() * 1.f / 2;
		return height - height * y / apex;
	}

	private void drawBg(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRect(rect, mBgPaint);
	}
}
