/*
 * Shows a page with one tappable area that opens the SmallClass activity. It inflates frag_finance
 * and, once BaseFragment has injected the views, registers itself as that area's click listener.
 */
package com.zennevo.columbusserver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.ui.SmallClass;

/**
 * 小班页面.
 */
public class FinanceFragment extends BaseFragment implements View.OnClickListener{
	
	@ViewInject(R.id.ly_small_class)
	private View ly_small_class;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_finance, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ly_small_class.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ly_small_class:
			pStartActivity(SmallClass.class);
			break;

		default:
			break;
		}
		
	}
}
