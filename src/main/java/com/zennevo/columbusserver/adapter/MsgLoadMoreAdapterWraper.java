/*
 * Wraps another BaseAdapter and adds a "load more" header at position 0, ahead of the inner rows,
 * for pulling older messages above a chat list. The header's text and progress bar follow mState,
 * which callers change through setState. Drawing the header in STATE_LOADING calls the
 * LoadMoreListener, and in STATE_NET_FAIL a tap on the header calls it again. Changes in the inner
 * adapter are forwarded through a DataSetObserver, and every position after 0 is shifted down by
 * one before it reaches the inner adapter.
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

public class MsgLoadMoreAdapterWraper extends BaseAdapter {
    public final static int STATE_NORMAL = 0;
    public final static int STATE_LOADING = 1;
    public final static int STATE_NO_MORE = 2;
    public final static int STATE_NET_FAIL = 3;
    /**
     * Starts at 0, which is STATE_NORMAL.
     */
    private int mState;

    private BaseAdapter mListAdapter;

    private View mMoreView;
    private ProgressBar mMoreProgress;
    private TextView mMoreTxt;

    private LoadMoreListener moreListener;

    public interface LoadMoreListener {
        public void onLoadMore(AdapterView<?> parent);
    }

    public void setState(int state) {
        // Notifying redraws the list, so the header is rebuilt with the new state's text.
        mState = state;
        this.notifyDataSetChanged();
    }

    public MsgLoadMoreAdapterWraper(Context context, BaseAdapter adapter) {
        mListAdapter = adapter;
        mMoreView = View.inflate(context, R.layout.item_list_more, null);
        mMoreProgress = (ProgressBar) mMoreView
                .findViewById(R.id.item_more_progress);
        mMoreTxt = (TextView) mMoreView.findViewById(R.id.item_more_txt);

        // Forwards the inner adapter's notifications, so a list bound to the wrapper redraws when
        // the inner data changes.
        mListAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                MsgLoadMoreAdapterWraper.this.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                MsgLoadMoreAdapterWraper.this.notifyDataSetInvalidated();
            }
        });
    }

    @Override
    public int getCount() {
        // The header appears only when the inner list has rows: 0 inner rows give 0, and 5 give 6.
        return mListAdapter.getCount() > 0 ? mListAdapter.getCount() + 1
                : mListAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        // The header's item is the Integer 0; other positions shift down, e.g. position 3 reads
        // inner item 2.
        return position == 0 ? position : mListAdapter.getItem(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? position : mListAdapter.getItemId(position - 1);
    }

    @Override
    public int getViewTypeCount() {
        // The same whether or not the inner list is empty: the list reads it once, when the
        // adapter is set.
        return mListAdapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With IGNORE_ITEM_VIEW_TYPE the header is never recycled into inner rows and always
        // reuses mMoreView.
        return position == 0 ? IGNORE_ITEM_VIEW_TYPE : mListAdapter.getItemViewType(position - 1);
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view;
        if (position == 0) {
            // onLoadMore runs each time the header is drawn in STATE_LOADING, so the caller should
            // move the state out of LOADING once a load ends, or each redraw asks for another
            // load.
            switch (mState) {
                case STATE_NORMAL:
                    setLoadingText("下拉查看更多消息");
                    break;
                case STATE_LOADING:
                    mMoreProgress.setVisibility(View.VISIBLE);
                    setLoadingText("加载中...");
                    if (moreListener != null) {
                        moreListener.onLoadMore((AdapterView<?>) parent);
                    }
                    break;
                case STATE_NO_MORE:
                    mMoreProgress.setVisibility(View.GONE);
                    setLoadingText("没有更多消息");
                    break;
                case STATE_NET_FAIL:
                    mMoreProgress.setVisibility(View.GONE);
                    setLoadingText("加载失败");
                    // No other state clears this listener, so once set it stays on the header.
                    mMoreView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (moreListener != null) {
                                moreListener.onLoadMore((AdapterView<?>) parent);
                            }
                        }
                    });
                    break;
            }
            view = mMoreView;
        } else {
            view = mListAdapter.getView(position - 1, convertView, parent);
        }

        return view;
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        moreListener = listener;
    }

    /**
     * Guards against the text view missing from the inflated layout.
     */
    private void setLoadingText(String text) {
        if (mMoreTxt != null) {
            mMoreTxt.setText(text);
        }
    }
}
