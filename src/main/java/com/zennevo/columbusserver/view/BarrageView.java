/*
 * Shows one-line text messages that slide across the screen. A Handler asks the BarrageSource for
 * text every 300 ms. Each non-null text becomes a TextView added at a random height, which slides
 * from the right screen edge off to the left over four seconds and is then removed. Polling starts
 * only in the constructor that takes attributes, and it stops when the view is detached.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BarrageView extends RelativeLayout{

	// Polls the listener for a new barrage text every 300 ms
	Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			String strBarrage = null;
			if (mBarrageSource != null) {
				strBarrage = mBarrageSource.getBarrage();
			}
			if (strBarrage != null) {
				sendBarrage(strBarrage);
			}
			// Re-arms itself on every message, so once started the loop runs, even with no listener
			// set, until the view leaves its window.
			mHandler.sendEmptyMessageDelayed(0, 300);
		};
	};
	
	public BarrageView(Context context) {
		super(context);
	}

	public BarrageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor posts the first tick, so views built with the other two
		// constructors never poll.
		mHandler.sendEmptyMessageDelayed(0, 300);
		
	}

	public BarrageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Clears the pending tick, which is the only thing that keeps the loop running.
		mHandler.removeMessages(0);
	}
	
	private void sendBarrage(String strBarrage) {
		// The size comes from the default display, not from this view, and sets both the start x
		// and the vertical range.
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
		int width = wm.getDefaultDisplay().getWidth();  
		int height = wm.getDefaultDisplay().getHeight();  
		
		final TextView tv = new TextView(getContext());  
        tv.setText(strBarrage);
        tv.setTextSize(20); 
        tv.setMaxLines(1);
        
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);  
        // This works out to Math.random() * height, a value in [0, height). For example, with a
        // height of 1920 and a random value of 0.5 the margin is 960.
        lp.topMargin = (int) (Math.random() * 5 * (height/5.0f));
        
        this.addView(tv, lp);
        
        

        // The view moves from x = screen width to x = -300, relative to where it was laid out,
        // with y unchanged.
        TranslateAnimation ta = new TranslateAnimation(width, -300, 0, 0);
        ta.setDuration(4000);
        ta.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				Log.e("mylog", "onAnimationStart");
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.e("mylog", "onAnimationRepeat");
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				Log.e("mylog", "onAnimationEnd");
				tv.setText("");
				// Removing each finished view keeps the children from piling up as messages keep
				// arriving.
				removeView(tv);
			}
		});
        
        
        
        
        // The animation is attached, not started, so it begins when the new view is next drawn.
        tv.setAnimation(ta);
	}

	/**
	 * Polled for text: returning null means nothing to show this tick.
	 */
	public interface BarrageSource {
		String getBarrage();
	}

	/**
	 * The next tick uses whatever source is set then, and null pauses the output without stopping
	 * the loop.
	 */
	public void setBarrageSource(BarrageSource brg) {
		mBarrageSource = brg;
	}

	private BarrageSource mBarrageSource = null;
	
}
