/*
 * Builds a row of tabs, each an IndicatorView, and keeps exactly one of them selected by position.
 * addTab appends a tab that shares the width equally with the others. One click listener, shared
 * by every tab, finds the clicked child's position and calls setCurrentItem. That method marks
 * only that child selected and reports it to the OnTabChangeListener. Selection follows child
 * order, not the index passed to addTab.
 */
package com.zennevo.columbusserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import com.zennevo.columbusserver.R;

/**
 * 首页底导航
 */
public class HomeTabIndicator  extends LinearLayout {

	 /**
	  * This is also fired when setCurrentItem is called from code, and again if the same tab is
	  * selected twice.
	  */
	 public interface OnTabChangeListener {  
	        void onTabChange(View view, int index);  
	    }  
 
	 	private OnTabChangeListener mTabChangeListener;
	 	
	 	/**
	 	 * This is the position of a child, not an IndicatorView index, and it may be out of range,
	 	 * in which case no tab is selected.
	 	 */
	 	private int mSelectedIndex;
	 	
		public HomeTabIndicator(Context context) {
			this(context, null);
		}

		public HomeTabIndicator(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		/**
		 * @params index 0/1/2...
		 */
		public void addTab(int index, int id, CharSequence tabName, int topDrawableId) {
			IndicatorView indicatorView = new IndicatorView(getContext());
			indicatorView.setId(id);
			indicatorView.setFocusable(true);
			indicatorView.setOnClickListener(mTabClickListener);
			// The index is only stored on the view, and the tab is always appended at the end
			// whatever its value.
			indicatorView.setIndex(index);
			indicatorView.setText(tabName);
			indicatorView.setIcon(topDrawableId);
			indicatorView.setBackgroundResource(R.drawable.selector_tab_bg_color);
			
			LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.CENTER;
			// With MATCH_PARENT and weight 1 on every tab, n tabs each end up with 1/n of the
			// width.
			param.weight = 1;
			
			addView(indicatorView, param);
		}

		public void setOnTabChangeListener(OnTabChangeListener listener) {
			this.mTabChangeListener = listener;
		}

		/**
		 * For an out-of-range item every tab is deselected and the listener is not called.
		 */
		public void setCurrentItem(int item) {
			
			mSelectedIndex = item;
			
			for (int i = 0; i < getChildCount(); i++) {
				final View tabView = getChildAt(i);
				final boolean isSelected = i == mSelectedIndex;
				tabView.setSelected(isSelected);
				if (isSelected && mTabChangeListener != null) {
					mTabChangeListener.onTabChange(tabView, mSelectedIndex);
				}
			}
		}
		
		public void updateRedPoint(int position, boolean isShow) {
			// Positions at or past the child count are ignored, and the child there must be an
			// IndicatorView.
			if (position < getChildCount()) {
				IndicatorView view = (IndicatorView) getChildAt(position);
				view.setRedPoint(isShow);
			}
		}
	 	
		/**
		 * The clicked view is matched against the children by identity, so its position is found
		 * whatever index it was given.
		 */
		private final View.OnClickListener mTabClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				ViewParent vp = v.getParent();
				if (vp == null || !(vp instanceof ViewGroup)) {
					return;
				}
				
				ViewGroup tabIndicator = (ViewGroup) vp;
				for (int i = 0; i < tabIndicator.getChildCount(); i++ ) {
					if (v == tabIndicator.getChildAt(i)) {
						setCurrentItem(i);
					}
				}
			}
		};

	 
}
