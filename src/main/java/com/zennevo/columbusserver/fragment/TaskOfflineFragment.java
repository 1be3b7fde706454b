package com.zennevo.columbusserver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.viewpagerindicator.TabPageIndicator;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.ViewPagerAdapter;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.TabInfo;

public class TaskOfflineFragment extends TaskBaseFragment{
    
    @ViewInject(R.id.task_offline_indicator)
    private TabPageIndicator mIndicator;
    
    @ViewInject(R.id.task_offline_pager)
    private ViewPager mViewPager;
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Context context = new ContextThemeWrapper(getActivity(), R.style.PageIndicatorDefaults);
        LayoutInflater localInflater = inflater.cloneInContext(context);
        return localInflater.inflate(R.layout.frag_task_offline, container, false);
    }
    
    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        addTab(getString(R.string.task_offline_cur_tag),
                getString(R.string.task_offline_cur), 0,
                R.id.task_offline_cur, TaskOfflineCurFragment.class, null);
        addTab(getString(R.string.main_grab_single_tag),
                getString(R.string.main_grab_single), 0,
                R.id.main_grab, GrabSingleFragment.class, getBundle(3));
        addTab(getString(R.string.task_offline_not_start_tag),
                getString(R.string.task_offline_not_start), 0,
                R.id.task_offline_not_start, TaskOfflineListFragment.class, getBundle(Constants.PARAM_TASK_OFFLINE_NOT_START));
        addTab(getString(R.string.task_offline_finished_tag),
                getString(R.string.task_offline_finished), 0,
                R.id.task_offline_finished, TaskOfflineListFragment.class, getBundle(Constants.PARAM_TASK_OFFLINE_FINISHED));
        
        FragmentPagerAdapter pageAdapter = new ViewPagerAdapter(getActivity(), mTabs, getFragmentManager());
        mViewPager.setAdapter(pageAdapter);
        mIndicator.setViewPager(mViewPager);
        int currentTabIndex = 0;
        for (int i = 0; i < mTabs.size(); i++) {
            if (mTabs.get(i).tag.equals(mCurTabTag)) {
                currentTabIndex = i;
                break;
            }
        }
        mViewPager.setCurrentItem(currentTabIndex);
    }
    
    // 添加tab
    private void addTab(String tag, String text, int icon, int id, Class<? extends Fragment> clss, Bundle bundle) {
        TabInfo tabInfo = new TabInfo(tag, text, icon, id, clss, bundle);
        if (!mTabs.contains(tabInfo)) {
            mTabs.add(tabInfo);
        }
    }
    
    private Bundle getBundle(int state) {
    	Bundle bundle = new Bundle();
    	bundle.putInt("query_state", state);
    	return bundle;
    }
}
