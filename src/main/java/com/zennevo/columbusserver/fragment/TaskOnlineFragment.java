/*
 * Hosts two task tabs, info and report, in a ViewPager kept in step with a TabPageIndicator.
 * onCreateView inflates the layout through an inflater themed with the page indicator style.
 * onActivityCreated then fills the inherited mTabs list through addTab, builds the pager adapter
 * from it and selects the tab whose tag matches the inherited mCurTabTag.
 */
package com.zennevo.columbusserver.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.ViewPagerAdapter;
import com.zennevo.columbusserver.utils.TabInfo;

public class TaskOnlineFragment extends TaskBaseFragment {

	@ViewInject(R.id.task_online_indicator)
	private TabPageIndicator mIndicator;

	@ViewInject(R.id.task_online_pager)
	private ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Cloning the inflater with this theme wrapper applies PageIndicatorDefaults to the views
		// in this layout without changing the activity's theme.
		final ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(
				getActivity(), R.style.PageIndicatorDefaults);
		LayoutInflater localInflater = inflater
				.cloneInContext(contextThemeWrapper);
		return localInflater.inflate(R.layout.frag_task_online, container,
				false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 添加Tab
		addTab(getString(R.string.task_online_info_tag),
				getString(R.string.task_online_info), 0,
				R.id.task_online_info, TaskOnlineInfoFragment.class, null);

		addTab(getString(R.string.task_online_report_tag),
				getString(R.string.task_online_report), 0,
				R.id.task_online_report, TaskOnlineReportFragment.class, null);

		// 初始化ViewPagerAdapter
		ViewPagerAdapter pagerAdapter = new ViewPagerAdapter(getActivity(),
				mTabs, getFragmentManager());
		mViewPager.setAdapter(pagerAdapter);

		// viewPage切换时，paperIndicator也切换
		mIndicator.setViewPager(mViewPager);

		// 默认点击到哪个tab
		int position = 0;
		// If no tab tag equals mCurTabTag, including when it is null, position stays 0 and the
		// pager opens on the first tab.
		for (int i = 0; i < mTabs.size(); i++) {
			if (mTabs.get(i).tag.equals(mCurTabTag)) {
				position = i;
				break;
			}
		}
		mViewPager.setCurrentItem(position);
	}

	private void addTab(String tag, String indicator, int iconResId,
			int contentId, Class<? extends Fragment> clss, Bundle args) {
		TabInfo info = new TabInfo(tag, indicator, iconResId, contentId, clss,
				args);
		// The contains check uses TabInfo equality to skip a tab already in the inherited list, so
		// running onActivityCreated again on the same instance does not duplicate tabs, as far as
		// that equality matches them.
		if (!mTabs.contains(info)) {
			mTabs.add(info);
		}
	}

}
