/*
 * Supplies a handmark PullToRefreshListView as the pulled view, so getRefreshableView returns its
 * ListView.
 */
package com.zennevo.columbusserver.view.pullrefresh.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected com.handmark.pulltorefresh.library.PullToRefreshBase<ListView> createPullView(Context context) {
        // 不在ListView里加刷新头尾行：调用方按列表位置取数据
        return new com.handmark.pulltorefresh.library.PullToRefreshListView(context) {
            // An empty body replaces the library's handling of styled attributes entirely, so
            // nothing from TypedArray is applied to this view.
            @Override
            protected void handleStyledAttributes(TypedArray a) {
            }
        };
    }
}
