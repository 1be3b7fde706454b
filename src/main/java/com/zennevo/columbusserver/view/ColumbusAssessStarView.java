package com.zennevo.columbusserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.Injector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;

public class ColumbusAssessStarView extends LinearLayout {
	
	@ViewInject(R.id.columbus_assess_star)
	private ViewGroup mRootViewGroup;
	
	public ColumbusAssessStarView(Context context) {
		this(context, null);
	}
	
	public ColumbusAssessStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_columbus_assess_star, this);
		
		Injector.inject(this);
	}
	
	/**
	 * Drawable levels: 1 when i >= score, 2 for a partly covered star, 0 otherwise. E.g. score
	 * 2.5 with five stars gives 0, 0, 2, 1, 1. Children must all be ImageViews.
	 */
	public void setScore(float score) {
		int childCount = mRootViewGroup.getChildCount();
		for (int i = 0; i < childCount; i++) {
			ImageView childView = (ImageView) mRootViewGroup.getChildAt(i);
			childView.getDrawable().setLevel(0);
			// Checked before the partial case, so any star the score does not reach takes level 1.
			if (i >= score) {
				childView.getDrawable().setLevel(1);
			} else if (score < i + 1){
				childView.getDrawable().setLevel(2);
			}
		}
	}
}
