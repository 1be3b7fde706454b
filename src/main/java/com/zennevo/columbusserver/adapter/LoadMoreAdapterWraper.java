/*
 * Wraps a list adapter and adds one footer row after its items. The footer shows the load-more
 * state and, while loading, asks a listener for the next page. The wrapper observes the wrapped
 * adapter and passes on its change and invalidation notices, so the list view refreshes when
 * either the data or the footer state changes. Callers drive the footer with setState:
 * STATE_LOADING lets the next bind of the footer call onLoadMore once, and the caller sets the
 * next state once the page result is known. An empty wrapped adapter gets no footer.
 */
package com.zennevo.columbusserver.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennevo.columbusserver.R;

public class LoadMoreAdapterWraper extends BaseAdapter {

    /**
     * 普通状态
     */
    public static final int STATE_NORMAL = 0;

    /**
     * 加载中
     */
    public static final int STATE_LOADING = 1;

    /**
     * 无更多数据
     */
    public static final int STATE_NO_MORE = 2;

    /**
     * 网络错误
     */
    public static final int STATE_NET_FAIL = 3;

    /**
     * One footer view, inflated once and returned for every footer bind; getView updates its
     * progress bar and text in place.
     */
    private View mMoreView;
    private ProgressBar mMoreProgress;
    private TextView mMoreTxt;

    private BaseAdapter mListAdapter;

    /**
     * Current footer state, one of the STATE_ constants; it starts at STATE_NORMAL (0), which
     * leaves the footer as it was last drawn.
     */
    private int mState;

    /**
     * Set once the listener was called for the current loading state; setState clears it.
     */
    private boolean mLoadRequested;

    private LoadMoreListener moreListener;

    public LoadMoreAdapterWraper(Context context, BaseAdapter mAdapter) {
        this.mListAdapter = mAdapter;
        mMoreView = View.inflate(context, R.layout.item_list_more, null);
        mMoreProgress = (ProgressBar) mMoreView.findViewById(R.id.item_more_progress);
        mMoreTxt = (TextView) mMoreView.findViewById(R.id.item_more_txt);

        // The list view observes only this wrapper, so without passing these notices on, rows
        // added to the wrapped adapter would not be redrawn.
        mAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                notifyDataSetInvalidated();
            }
        });
    }

    public void setState(int state) {

        mState = state;
        // Clearing the flag means that setting STATE_LOADING again, even from STATE_LOADING,
        // permits one more onLoadMore call at the next footer bind.
        mLoadRequested = false;
        notifyDataSetChanged();
    }

    /*
	 * (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
    public int getCount() {

        // The footer appears only when there is at least one item: 5 items give 6 rows, with the
        // footer at position 5, while 0 items give 0 rows.
        return mListAdapter.getCount() > 0 ? mListAdapter.getCount() + 1 : mListAdapter.getCount();
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    public Object getItem(int position) {

        // The footer position equals the wrapped count, so for it the position itself is returned,
        // both as the item (boxed as an Integer) and as the id.
        return position == mListAdapter.getCount() ? position : mListAdapter.getItem(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    public long getItemId(int position) {

        return position == mListAdapter.getCount() ? position : mListAdapter.getItemId(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getViewTypeCount()
     */
    public int getViewTypeCount() {

        // Adds one type slot for the footer when the footer exists; an empty adapter reports a
        // single type.
        return mListAdapter.getCount() > 0 ? mListAdapter.getViewTypeCount() + 1 : 1;
    }

    /*
     * (non-Javadoc)
     * @see android.widget.BaseAdapter#getItemViewType(int)
     */
    public int getItemViewType(int position) {

        // The footer reports IGNORE_ITEM_VIEW_TYPE, so the list view does not recycle mMoreView as
        // a convertView for item rows.
        return position == mListAdapter.getCount() ? IGNORE_ITEM_VIEW_TYPE : mListAdapter.getItemViewType(position);
    }

    /*
     * (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    public View getView(final int position, View convertView, final ViewGroup parent) {

        View rtn;

        // Positions below the wrapped count go to the wrapped adapter with the same index, because
        // the footer always comes last.
        if (position == mListAdapter.getCount()) {
            switch (mState) {

                case STATE_LOADING:
                    mMoreProgress.setVisibility(View.VISIBLE);
                    setLoadingText("加载中...");
                    if (moreListener != null && !mLoadRequested) {
                        // Only the first bind of the footer in the loading state asks for the next
                        // page; later binds wait for the next setState.
                        mLoadRequested = true;
                        moreListener.onLoadMore((AdapterView<?>) parent);
                    }
                    break;

                case STATE_NO_MORE:
                    mMoreProgress.setVisibility(View.GONE);
                    setLoadingText("没有更多数据");
                    break;

                case STATE_NET_FAIL:
                    mMoreProgress.setVisibility(View.GONE);
                    setLoadingText("加载失败");
                    // In the failed state, tapping the footer calls onLoadMore directly, without
                    // checking mLoadRequested and without changing mState; the click listener
                    // stays attached to the view after later state changes.
                    mMoreView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            if (moreListener != null) {
                                moreListener.onLoadMore((AdapterView<?>) parent);
                            }
                        }
                    });
                    break;

                default:
                    break;
            }
            // convertView is not used for the footer; the single inflated view is returned each
            // time.
            rtn = mMoreView;
        } else {
            rtn = mListAdapter.getView(position, convertView, parent);
        }

        return rtn;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {

        moreListener = listener;
    }

    private void setLoadingText(String txt) {

        // The text is set only if the footer layout provided a view with the text id.
        if (mMoreTxt != null) {
            mMoreTxt.setText(txt);
        }
    }

    public static interface LoadMoreListener {

        /**
         * 读取下一页的数据
         */
        public void onLoadMore(AdapterView<?> parent);
    }
}
