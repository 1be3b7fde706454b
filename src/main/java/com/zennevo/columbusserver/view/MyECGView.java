/*
 * Draws a fixed ECG-style paper grid: a white background, an optional name in the corner, and 80
 * columns by 20 rows of red lines in which every fifth line is thick. No signal is plotted.
 */
package com.zennevo.columbusserver.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * drawBg creates a RectF on every draw, which is what this lint check reports.
 */
@SuppressLint("DrawAllocation") 
public class MyECGView extends View {
	private Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 网格线
	private Paint mLine2Paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 粗网格线
	private Paint mLine3Paint = new Paint(Paint.ANTI_ALIAS_FLAG); // 名称文字
	private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG); // 背景画笔
	
	private String name;
	private List<float[]> bufferList = new ArrayList<float[]>();
	
	final float mflInvalid = 1000f;
	
	
	// 格子行
	final float rows = 20;
	
	// 格子列
	final float colums = 80;
	

	public MyECGView(Context context) {
		super(context);
		init();
	}
	
	public MyECGView(Context context, String name) {
		super(context);
		this.name = name;
		init();
	}

	private void init() {
		mBgPaint.setColor(0xffffffff);
		mLinePaint.setColor(0xffff0000);
		mLinePaint.setAntiAlias(true);
		mLinePaint.setStyle(Paint.Style.STROKE);
		mLinePaint.setStrokeWidth(1);
		
		mLine2Paint.setColor(0xffff0000);
		mLine2Paint.setAntiAlias(true);
		mLine2Paint.setStyle(Paint.Style.STROKE);
		mLine2Paint.setStrokeWidth(3);
		
		mLine3Paint.setColor(0xffff0000);
		// The size is in pixels, so the text does not scale with screen density.
		mLine3Paint.setTextSize(60);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		drawBg(canvas);
	}

	private void drawBg(Canvas canvas) {
		RectF rect = new RectF(0, 0, getWidth(), getHeight());
		canvas.drawRect(rect, mBgPaint);
		
		// name is null with the one-argument constructor; such a grid is drawn without a name.
		if (name != null) {
			// The baseline sits at 1/40 of the width and 1/6 of the height, using integer
			// division.
			canvas.drawText(name, getWidth() / 40, getHeight() / 6, mLine3Paint);
		}
		
		// every fifth grid line is drawn bold
		float pwidth = getWidth() / colums;
		// i runs from 0 to 80 inclusive, giving 81 lines so both edges are drawn; 17 of them, at
		// 0, 5, …, 80, are thick.
		for (float i = 0; i <= colums; i += 1f) {
			if(i % 5 == 0) {
				canvas.drawLine(i * pwidth, 0, i * pwidth, getHeight(), mLine2Paint);
			} else {
				canvas.drawLine(i * pwidth, 0, i * pwidth, getHeight(), mLinePaint);
			}
		}

		float pheight = getHeight() / rows;
		// This gives 21 horizontal lines, with the ones at 0, 5, 10, 15 and 20 drawn thick.
		for (float i = 0; i <= rows; i += 1f) {
			if(i % 5 == 0) {
				canvas.drawLine(0, i * pheight, getWidth(), i * pheight, mLine2Paint);
			} else {
				canvas.drawLine(0, i * pheight, getWidth(), i * pheight, mLinePaint);
			}
		}
		
	}

}
