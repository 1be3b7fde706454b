/*
 * Wraps a handmark PullToRefreshBase that the subclass builds, and exposes two switches and one
 * listener in place of the library's API. The refresh flag (pull from the start) and the load flag
 * (pull from the end) are turned into the library's Mode whenever either changes; by default
 * refresh is on and load is off. Library pull callbacks are forwarded to the single
 * OnRefreshListener with this wrapper as the view. doPullRefreshing starts a refresh from code
 * after a delay and calls the same pull-down callback.
 */
package com.zennevo.columbusserver.view.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;

/**
 * 下拉刷新、上拉加载，拉动交给handmark的PullToRefresh完成
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private com.handmark.pulltorefresh.library.PullToRefreshBase<T> mPullView;
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called from the superclass constructor, so a subclass's own instance fields are not yet
        // initialized while createPullView runs.
        mPullView = createPullView(context);
        addView(mPullView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Applies the default flags, so a new view allows pull-from-start only.
        updateMode();
    }

    protected abstract com.handmark.pulltorefresh.library.PullToRefreshBase<T> createPullView(Context context);

    public T getRefreshableView() {
        return mPullView.getRefreshableView();
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
        updateMode();
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
        updateMode();
    }

    /**
     * Both flags on gives BOTH, refresh only gives PULL_FROM_START, load only gives PULL_FROM_END,
     * and neither gives DISABLED.
     */
    private void updateMode() {
        if (mPullRefreshEnabled) {
            mPullView.setMode(mPullLoadEnabled ? Mode.BOTH : Mode.PULL_FROM_START);
        } else {
            mPullView.setMode(mPullLoadEnabled ? Mode.PULL_FROM_END : Mode.DISABLED);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        // Only one listener is kept; a later call replaces it, and the bridge reads this field
        // each time a pull fires.
        mRefreshListener = refreshListener;
        // Bridges the library's two callbacks to the wrapper's listener, passing this wrapper
        // rather than the inner view.
        mPullView.setOnRefreshListener(new OnRefreshListener2<T>() {
            @Override
            public void onPullDownToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }

            @Override
            public void onPullUpToRefresh(com.handmark.pulltorefresh.library.PullToRefreshBase<T> refreshView) {
                if (mRefreshListener != null) {
                    mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    /**
     * 结束下拉刷新或上拉加载
     */
    public void onRefreshComplete() {
        mPullView.onRefreshComplete();
    }

    /**
     * 延时后开始下拉刷新并通知onPullDownToRefresh
     */
    public void doPullRefreshing(final boolean smoothScroll, long delayMillis) {
        // Posted to this view's queue, so the refresh starts only after delayMillis, once the view
        // is attached.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the refreshing state on the wrapped view, then calls the listener directly
                // as if the user had pulled from the start; with no listener set, only the state
                // changes.
                mPullView.setRefreshing(smoothScroll);
                if (mRefreshListener != null) {
                    mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                }
            }
        }, delayMillis);
    }
}
