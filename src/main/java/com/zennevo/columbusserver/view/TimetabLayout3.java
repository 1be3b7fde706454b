/*
 * Full-size panel that pages through 30 day titles in a ViewPager and shows one TimeLayout slot
 * grid. Each constructor inflates the layout and makes a tap on the panel itself hide it. It then
 * calls setTitle to build the titles and wire the arrows and pager, and calls setView to fill the
 * grid with strInitTime for day 0. Page changes are reported through the pageSelect listener. Slot
 * taps reach the listener that setTimetabLayoutOnClickTimeListener hands to the inner TimeLayout.
 * setVisibility plays a slide animation and, on showing, returns to the first day.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.MyPagerAdapter2;
import com.zennevo.columbusserver.utils.DateFormatUtils;

import java.util.ArrayList;
import java.util.Date;

public class TimetabLayout3 extends RelativeLayout implements View.OnClickListener,ViewPager.OnPageChangeListener{
	private ViewPager view_pager;
	private pageSelect pslistener;
	private ArrayList<TextView> mDayViews;
	public TimetabLayout3(Context context, AttributeSet attrs) {
	
		super(context, attrs);
	
		View view = LayoutInflater.from(context).inflate(R.layout.activity_time_select_2,
				null); 
		this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		// Taps that no child consumes land here, and onClick hides the panel.
		this.setOnClickListener(this); 
		setTitle();
		// strInitTime is already set here, because field initialisers run right after super() and
		// before the rest of the constructor.
		setView(strInitTime, 0);
		
	}
	
	public TimetabLayout3(Context context, String time1, String time2,
			String time3, String time4) { 
		 
		
		super(context);
	
		View view = LayoutInflater.from(context).inflate(R.layout.activity_time_select_2,
				null); 
		this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		this.setOnClickListener(this); 
		setTitle();
		setView(strInitTime, 0);

	}
	
	public TimetabLayout3(Context context, AttributeSet attrs, int defStyle) {
		
		super(context, attrs, defStyle);
		
		View view = LayoutInflater.from(context).inflate(R.layout.activity_time_select_2,
				null); 
		this.addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		
		this.setOnClickListener(this); 
		setTitle();
		setView(strInitTime, 0);
		
	}
	
	
	
	private TimeLayout.TimetabLayoutOnClickTimeListener listener;
	/**
	 * The pageSelect listener should be set before the user changes pages, since onPageSelected
	 * calls it without a check.
	 */
	public void setTimetabLayoutOnClickTimeListener(TimeLayout.TimetabLayoutOnClickTimeListener ls,pageSelect ps){
		listener = ls;
		pslistener = ps;
		TimeLayout timelayout_today = (TimeLayout) findViewById(R.id.timelayout_today);
		timelayout_today.setTimetabLayoutOnClickTimeListener(ls);

	}
	
	private void setTitle() {

		ArrayList<String> dayTitles = new ArrayList<String>();
		mDayViews = new ArrayList<TextView>();
		// Builds 30 titles. Indexes 0 to 2 use fixed words for today, tomorrow and the day after.
		// Later indexes format the current time plus i days, so i = 3 gives now + 259,200,000 ms.
		for(int i = 0;i<30;i++)
		{
			if(i == 0){
				dayTitles.add("今天");
			}else if(i == 1){
				dayTitles.add("明天");
			}else if(i == 2){
				dayTitles.add("后天");
			}else{
				Date date = new Date(new Date().getTime()+24L*3600*1000*i);
				String data_date = DateFormatUtils.getDateWithDate(date);
				dayTitles.add(data_date);
			}
		}
		 
		// Each title becomes one white, centred TextView, and MyPagerAdapter2 shows each as one
		// page.
		for (int i = 0; i < dayTitles.size(); i++) {
			TextView tv_te = new TextView(getContext());
			tv_te.setLayoutParams(new LayoutParams(
					LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT));
			tv_te.setGravity(Gravity.CENTER);
			tv_te.setBackgroundResource(R.color.color_white);
			tv_te.setText(dayTitles.get(i));
			mDayViews.add(tv_te);
		}
		
		ImageView tv_arrow_time_left = (ImageView) findViewById(R.id.tv_arrow_time_left);
		tv_arrow_time_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = view_pager.getCurrentItem();
			 
				// The arrows clamp at page 0 on the left and at page 29 (mDayViews.size() - 1) on
				// the right.
				if (index > 0) {
					view_pager.setCurrentItem(index - 1);
				}
			
			}
		});
		ImageView tv_arrow_time_right = (ImageView) findViewById(R.id.tv_arrow_time_right);
		tv_arrow_time_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int index = view_pager.getCurrentItem();
				 
				if (index < (mDayViews.size() - 1)) {
					view_pager.setCurrentItem(index + 1);
				}
			}
		});
		 
		// The arrow handlers read view_pager when tapped, so assigning it after they are created
		// still works.
		view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setOnPageChangeListener(this);
		view_pager.setAdapter(new MyPagerAdapter2(mDayViews));

	}
	/**
	 * Passed unchanged to the TimeAdapter by setView in every constructor.
	 */
	public String strInitTime = "1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1,1";
	 
	/**
	 * The page number becomes the TimeLayout's day offset, so slot taps resolve to that many days
	 * from now. The activity argument is passed as null.
	 */
	public void setView(String strToday, int page) {
		TimeLayout timelayout_today = (TimeLayout) findViewById(R.id.timelayout_today);
		timelayout_today.setData(page, strToday,null);
	}
	/**
	 * Any visibility other than GONE, including INVISIBLE, plays the downward animation and resets
	 * to page 0. Per ViewPager behaviour, that reset fires onPageSelected when the page actually
	 * changes.
	 */
	@Override
	public void setVisibility(int visibility) {
	 
	 
		super.setVisibility(visibility);
		if(visibility == GONE){
			Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.an_down_to_up);
			startAnimation(animation);
		}else{
			Animation animation = AnimationUtils.loadAnimation(getContext(),R.anim.an_up_to_down);
			startAnimation(animation);	
			view_pager.setCurrentItem(0);
		}
	}
	@Override
	public void onClick(View v) { 
			this.setVisibility(View.GONE);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {

		// arg0 ranges from 0 to 29 and matches the day offset used for the titles.
		pslistener.OnClickTime(arg0);
		
	}
	
	public interface pageSelect{
		public void OnClickTime(int page);
	}
}
