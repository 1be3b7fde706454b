/*
 * Builds each pager page as a Fragment from a TabInfo's class name and arguments, with page titles
 * taken from the same tab list.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.zennevo.columbusserver.utils.TabInfo;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    private Context mContext;
    private ArrayList<TabInfo> mTabs;

    public ViewPagerAdapter(Context context, ArrayList<TabInfo> tabs, FragmentManager fm) {
        super(fm);
        mContext = context;
        mTabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        int curPos = position;
        // Wraps the position into the tab list; getPageTitle and getCount do no such wrapping.
        curPos %= mTabs.size();
        return Fragment.instantiate(mContext, mTabs.get(curPos).clss.getName(), mTabs.get(curPos).args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTabs.get(position).text;
    }

    @Override
    public int getCount() {
        return mTabs.size();
    }

    /**
     * The empty body skips FragmentPagerAdapter's detach, so pages moved off screen stay attached.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }

}
