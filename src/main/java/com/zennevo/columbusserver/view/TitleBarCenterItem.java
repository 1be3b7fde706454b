/*
 * Centre item for TitleBar that holds either an inflated text view or a view supplied by the
 * caller, as chosen by the mode fixed at construction. The private requestLayout(width, height)
 * clears the children and adds the single one that matches the mode. setText only has an effect
 * once a text view exists.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennevo.columbusserver.R;

public class TitleBarCenterItem extends LinearLayout {
	public static final int MODE_TEXT = 0;// 文字模式
	public static final int MODE_CUSTOM_VIEW = 1;// 自定义view
	private View mCustomView;
	private TextView mTextDefault;
	private int mode = MODE_TEXT;

	public TitleBarCenterItem(Context context, int mode) {
		super(context);
		this.mode = mode;
		// In MODE_CUSTOM_VIEW, mCustomView is still null here, so the item starts empty until
		// setCustomView is called.
		requestLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public TitleBarCenterItem(Context context) {
		this(context, MODE_TEXT);

	}

	/**
	 * Overloads View.requestLayout() by taking arguments and does not override it.
	 */
	private void requestLayout(int width, int height) {
		removeAllViews();
		setGravity(Gravity.CENTER);
		if (mode == MODE_CUSTOM_VIEW) {
			if (mCustomView != null)
				addView(mCustomView, new LinearLayout.LayoutParams(width,
						height));
		} else {
			mTextDefault = (TextView) inflate(getContext(),
					R.layout.layout_titlebar_center_text, null);
			addView(mTextDefault, new LinearLayout.LayoutParams(width, height));
		}
	}

	/**
	 * In MODE_TEXT, the stored view is not shown, and a fresh text view replaces the old one, so
	 * earlier text is lost.
	 */
	public void setCustomView(View view, int width, int height) {
		mCustomView = view;
		requestLayout(width, height);
	}

	public void setText(CharSequence content) {
		if (mTextDefault != null) {
			mTextDefault.setText(content);
		}
	}

}
