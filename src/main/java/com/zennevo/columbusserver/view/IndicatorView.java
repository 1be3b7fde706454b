/*
 * One tab of the home bar. It inflates an icon, a label and a red dot from a layout, binds them to
 * fields by ID through xUtils injection and centers its content. The setters write straight into
 * those injected views.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.Injector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;

public class IndicatorView extends LinearLayout {
	
	@ViewInject(R.id.imageview)
	private ImageView mImageView;
	
	@ViewInject(R.id.textview)
	private TextView mTextView;
	
	@ViewInject(R.id.iv_red)
	private View mRedView;
	
	/**
	 * Stored for the caller and returned unchanged. Nothing in this class uses it.
	 */
	private int mIndex;
	
	public IndicatorView(Context context) {
		this(context, null);
	}
	
	public IndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_home_tab_item, this);
		// Injection has to follow inflation, because the fields are looked up in the inflated
		// children and stay null otherwise.
		Injector.inject(this);
		
		setGravity(Gravity.CENTER);
	}

	public void setText(CharSequence text) {
		mTextView.setText(text);
	}

	public void setIcon(int resId) {
		mImageView.setImageResource(resId);
	}
	
	public void setIndex(int index) {
		this.mIndex = index;
	}
	
	public int getIndex() {
		return mIndex;
	}
	
	public void setRedPoint(boolean isShow) {
		if (isShow) {
			mRedView.setVisibility(View.VISIBLE);
		} else {
			// GONE, unlike INVISIBLE, also gives up the dot's layout space.
			mRedView.setVisibility(View.GONE);
		}
	}
	

}
