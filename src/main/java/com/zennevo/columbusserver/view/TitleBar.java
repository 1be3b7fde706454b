/*
 * Title bar with an optional back area on the left, a right area holding views from the caller,
 * and a centre item sized to stay clear of both sides. setTitleBar stores the centre item and
 * calls reLayout. reLayout sets the visibility of each area and adds the right views with equal
 * weight. It then posts a task that adds the centre item once layout has given the areas real
 * widths. If no click listener is supplied, the click handlers fall back to calling onBackPressed
 * on the hosting BaseFragmentActivity.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.Injector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.ui.BaseFragmentActivity;

public class TitleBar extends FrameLayout {

	@ViewInject(R.id.title_left_area)
	private LinearLayout mLeftArea;
	@ViewInject(R.id.title_left_img)
	private ImageView mLeftImg;
	@ViewInject(R.id.title_right_area)
	private LinearLayout mRightArea;
	private TitleBarCenterItem mCenterItem;

	public TitleBar(Context context) {
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.layout_title_bar, this);
		Injector.inject(this);
	}

	/**
	 * Right views are inserted at indexes 0 to n-1 of the right area, and nothing already in that
	 * area is removed first.
	 */
	public void setTitleBar(boolean hasBack, TitleBarCenterItem centerView,
			View... views) {
		mCenterItem = centerView;
		reLayout(hasBack, views);
	}

	public void setBackImgResId(int resId) {
		mLeftImg.setImageResource(resId);
	}

	public void setTitleText(CharSequence text) {
		if (mCenterItem != null) {
			mCenterItem.setText(text);
		}
	}

	/**
	 * With a null listener, the fallback casts the view's context to BaseFragmentActivity, so the
	 * bar must be hosted by one.
	 */
	public void setBackButtonClickListener(OnClickListener listener) {
		if (listener != null) {
			mLeftArea.setOnClickListener(listener);
		} else {
			mLeftArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((BaseFragmentActivity) v.getContext()).onBackPressed();
				}
			});
		}
	}

	/**
	 * A null listener gets the same back-press fallback as the left area.
	 */
	public void setRightButtonClickListener(OnClickListener listener) {
		if (listener != null) {
			mRightArea.setOnClickListener(listener);
		} else {
			mRightArea.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					((BaseFragmentActivity) v.getContext()).onBackPressed();
				}
			});
		}
	}

	/**
	 * An area that is GONE or INVISIBLE counts as width 0. The wider area is used on both sides so
	 * the centre item stays centred.
	 */
	private int measureAreaMaxWidth() {
		int leftWidth = 0,
		rightWidth = 0;
		if (mLeftArea.getVisibility() == View.VISIBLE) {
			leftWidth = mLeftArea.getWidth();
		}
		if (mRightArea.getVisibility() == View.VISIBLE) {
			rightWidth = mRightArea.getWidth();
		}
		return Math.max(leftWidth, rightWidth);
	}

	private void reLayout(boolean hasBack, View... views) {
		if (hasBack) {
			mLeftArea.setVisibility(View.VISIBLE);
		} else {
			mLeftArea.setVisibility(View.GONE);
		}

		if (views != null && views.length != 0) {
			mRightArea.setVisibility(View.VISIBLE);
			int len = views.length;
			for (int i = 0; i < len; i++) {

				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				param.weight = 1f;
				mRightArea.addView(views[i], i, param);
			}
		} else {
			mRightArea.setVisibility(View.GONE);
		}

		// Child 0 is the inflated bar layout, so any child at index 1 is a centre item added by an
		// earlier call.
		if (getChildCount() > 1) {
			removeViewAt(1);
		}
		if (mCenterItem != null) {
			// Posting the task defers the measurement until after layout, when getWidth() returns
			// real sizes instead of 0.
			post(new Runnable() {

				@Override
				public void run() {

					int areaMaxWidth = measureAreaMaxWidth();
					int titleBarWidth = TitleBar.this.getWidth();
					// For a bar 1080 px wide with a left area of 150 and a right area of 200, the
					// centre width is 1080 - 2 × 200 = 680.
					LayoutParams param = new LayoutParams(
							titleBarWidth - 2 * areaMaxWidth,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					param.gravity = Gravity.CENTER;
					// A centre item added by the task of an earlier call is removed first.
					if (getChildCount() > 1) {
						removeViewAt(1);
					}
					TitleBar.this.addView(mCenterItem, param);
				}
			});
		}
	}
}
