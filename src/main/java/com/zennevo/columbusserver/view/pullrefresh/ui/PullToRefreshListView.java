package com.zennevo.columbusserver.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> createPullView(Context context) {
        return new com.handmark.pulltorefresh.library.PullToRefreshListView(context);
    }
}
