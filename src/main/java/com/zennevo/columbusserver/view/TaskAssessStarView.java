package com.zennevo.columbusserver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.Injector;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;

public class TaskAssessStarView extends LinearLayout {

	@ViewInject(R.id.task_assess_star)
	private ViewGroup mRootViewGroup;

	public TaskAssessStarView(Context context) {
		this(context, null);
	}

	public TaskAssessStarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.layout_task_assess_star, this);
		Injector.inject(this);
	}
	
	/**
	 * Every child is set to level 1 unless i + 1 > score, which sets level 0. With score 3,
	 * children 0 to 2 get level 1 and the rest get 0; any score of 0 or less makes all of them 0.
	 */
	public void setScore(int score){
		
		
		int len = mRootViewGroup.getChildCount();
		for(int i=0;i<len;i++){
			
			// Each child must be an ImageView whose drawable uses levels.
			ImageView v = (ImageView) mRootViewGroup.getChildAt(i);
			v.getDrawable().setLevel(1);
			if(i+1 > score){
				v.getDrawable().setLevel(0);
			}
		}
	}

}
