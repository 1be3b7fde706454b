/*
 * PagerAdapter over a caller-supplied list of ready-made TextViews, one page per view.
 * instantiateItem attaches the view and returns it as the page key. isViewFromObject matches that
 * key by identity, and destroyItem detaches the view again.
 */
package com.zennevo.columbusserver.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * 日期标题页，每页一个TextView
 */
public class MyPagerAdapter2 extends PagerAdapter {

    private List<TextView> mViews;

    public MyPagerAdapter2(List<TextView> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must have removed it before the same
        // position is instantiated again.
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
