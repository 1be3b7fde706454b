/*
 * Inflates a grid of time slots and turns a tapped slot into a long time value for a listener.
 * setData builds a TimeAdapter from a day offset and a time string, attaches it to the grid and
 * installs a click handler. On a tap, the handler adds the stored day offset to the current time
 * and passes that date and the slot name for the tapped position to DateFormatUtils.getTime.
 * Because the listener field is read at tap time, it can be set before or after setData.
 */
package com.zennevo.columbusserver.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.TimeAdapter;
import com.zennevo.columbusserver.utils.DateFormatUtils;

import java.util.Date;

public class TimeLayout extends LinearLayout{
	private Activity mActivity;

	public TimeLayout(Context context) {
	
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.time_layout,
				null); 
		this.addView(view);
	}
	
	public TimeLayout(Context context, AttributeSet attrs) {
	
		super(context, attrs);
		View view = LayoutInflater.from(context).inflate(R.layout.time_layout,
				null); 
		this.addView(view);
		
		
	}

	public TimeLayout(Context context, AttributeSet attrs, int defStyle) {
	
		super(context, attrs, defStyle);
		View view = LayoutInflater.from(context).inflate(R.layout.time_layout,
				null); 
		this.addView(view);
	}

	/**
	 * Day offset for this grid, kept in a field because the click handler's own parameter named id
	 * hides it.
	 */
	private int id;
	public void setData(int id,String time,final Activity act){
		this.id = id;
		mActivity = act;
		 GridView gridview = (GridView) findViewById(R.id.gv_time);
	        TimeAdapter timeAdapter=new TimeAdapter(getContext(),id,time);
	        gridview.setAdapter(timeAdapter);
	        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					Date date = new Date();
					 // With id 2 the date is now plus 2 × 86,400,000 ms. The 24L keeps the product
					 // a long, because in int arithmetic 86,400,000 × 25 would already pass the
					 // int limit.
					 if(listener!=null)listener.OnClickTime(DateFormatUtils.getTime(new Date(date.getTime()+24L*3600*1000*TimeLayout.this.id),DateFormatUtils.getTimeName(position)));
				}
			});
	}
	
	/**
	 * When this is null, taps on slots are ignored.
	 */
	private TimetabLayoutOnClickTimeListener listener;
	public void setTimetabLayoutOnClickTimeListener(TimetabLayoutOnClickTimeListener ls){
		listener = ls;
	}
	public static interface TimetabLayoutOnClickTimeListener{
		public void OnClickTime(long time);
	}

}
