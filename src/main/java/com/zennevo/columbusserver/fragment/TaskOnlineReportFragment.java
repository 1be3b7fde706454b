/*
 * Shows a paged list of online reports with pull-to-refresh and a load-more footer. The first load
 * calls reload(), a pull clears the list and asks again for page 1, and the footer asks for the
 * next page. Every request shares the mCurPage counter. Replies are routed by their ServiceMap. A
 * full page raises mCurPage and keeps the footer loading, while a short page marks the end.
 * Tapping a report row opens AddReportActivity with that row's ids.
 */
package com.zennevo.columbusserver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.LoadMoreAdapterWraper;
import com.zennevo.columbusserver.adapter.TaskReportListAdapter;
import com.zennevo.columbusserver.bean.request.OnlineReportParam;
import com.zennevo.columbusserver.bean.response.OnlineReportListResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.ui.AddReportActivity;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;

/**
 * 在线报表列表
 *
 */
public class TaskOnlineReportFragment extends BaseFragment implements
        PullToRefreshBase.OnRefreshListener<ListView>,
        AdapterView.OnItemClickListener {

    @ViewInject(R.id.frag_list)
    private PullToRefreshListView mListView;
    // 列表项填充adapter
    private TaskReportListAdapter mListAdapter;
    // 封装adapter支持加载更多
    private LoadMoreAdapterWraper mMoreAdapter;

    /**
     * Built by requestTaskInfo, while requestMore only changes its page number, so a first page
     * request must have run before any load-more.
     */
    private OnlineReportParam mParam;

    /** 当前请求页码 */
    private int mCurPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_refresh_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListAdapter = new TaskReportListAdapter(getActivity());
        // The wrapper adds a footer row whose state shows whether more pages can be loaded.
        mMoreAdapter = new LoadMoreAdapterWraper(getActivity(), mListAdapter );

        mListView.setAdapter(mMoreAdapter);

        mListView.setOnRefreshListener(this);
        mListView.setOnItemClickListener(this);

        mMoreAdapter.setLoadMoreListener(new LoadMoreAdapterWraper.LoadMoreListener() {
            @Override
            public void onLoadMore(AdapterView<?> view) {
                requestMore();
            }
        });

        // Starting again from page 1 lets the page checks in the reply handlers treat this as the
        // first load.
        mCurPage = 1;
        reload();
    }

    @Override
    public void onRequestSuccess(NetworkResponse responseInfo) {
        super.onRequestSuccess(responseInfo);
        showSuccess();
        // 加载更多状态: 1 还有更多, 2 没有更多, 3 加载失败
        switch (responseInfo.serviceMap) {
            case ONLINE_REPORT:

                OnlineReportListResult result = (OnlineReportListResult)
                        responseInfo.baseResult;

                // Counts as success only when the result text equals "success" ignoring case and
                // the data list is not null.
                if ("success".equalsIgnoreCase(result.result) && result.data != null) {
                    // With a page size of 10, a reply of 10 rows keeps the footer loading and
                    // moves mCurPage from 1 to 2. A reply of 7 rows sets the footer to no more.
                    boolean hasMore = result.data.size() == Constants.PAGE_SIZE;

                    mMoreAdapter.setState(hasMore ? LoadMoreAdapterWraper.STATE_LOADING : LoadMoreAdapterWraper.STATE_NO_MORE);
                    mListAdapter.addListData(result.data);
                    if (hasMore) {
                        mCurPage++;
                    }
                } else {
                    // Page 1 means nothing is listed yet, so the whole screen shows the empty
                    // state. A later page only ends the footer.
                    if (mCurPage == 1) {
                        showNoData();
                    } else {
                        mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NO_MORE);
                    }
                }
                break;
            case REFRESH_ONLINE_REPORT:
                // Stops the pull indicator before the reply is checked, so it stops whatever the
                // result.
                mListView.onRefreshComplete();
                OnlineReportListResult refreshResult = (OnlineReportListResult)
                        responseInfo.baseResult;

                if ("success".equalsIgnoreCase(refreshResult.result) && refreshResult.data != null) {
                    boolean hasMore = refreshResult.data.size() == Constants.PAGE_SIZE;

                    mMoreAdapter.setState(hasMore ? LoadMoreAdapterWraper.STATE_LOADING : LoadMoreAdapterWraper.STATE_NO_MORE);
                    mListAdapter.addListData(refreshResult.data);
                    if (hasMore) {
                        mCurPage++;
                    }
                } else {
                    // The list was already cleared in onRefresh, so an empty refresh only shows a
                    // toast.
                    toastNoData();
                }
                break;
        }
    }

    @Override
    public void onRequestFailure(HttpException error, String msg,
                                 ServiceMap serviceMap) {
        super.onRequestFailure(error, msg, serviceMap);
        if (serviceMap == ServiceMap.REFRESH_ONLINE_REPORT) {
            mListView.onRefreshComplete();
            toastNetFail();
        } else if (serviceMap == ServiceMap.ONLINE_REPORT) {
            // A failure on page 1 replaces the screen with the network error view. Later pages
            // only mark the footer as failed.
            if (mCurPage == 1) {
                showNetFail();
            } else {
                mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NET_FAIL);
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Clearing the list and resetting the page before the request lets the refreshed rows be
        // appended to an empty list.
        mListAdapter.clearList();
        mCurPage = 1;
        requestTaskInfo(ServiceMap.REFRESH_ONLINE_REPORT);
    }

    @Override
    protected void reload() {
        super.reload();
        showLoading();
        requestTaskInfo(ServiceMap.ONLINE_REPORT);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The wrapped adapter can return the footer row or null here, so only real report rows
        // open the next screen.
        if ((parent.getAdapter().getItem(position) != null) &&
                (parent.getAdapter().getItem(position) instanceof OnlineReportListResult.OnlineReportListData)) {

            OnlineReportListResult.OnlineReportListData data = (OnlineReportListResult.OnlineReportListData)
                    parent.getAdapter().getItem(position);

            // These keys carry the customer, goods id and goods name to AddReportActivity.
            Bundle bundle = new Bundle();
            bundle.putInt("key_customer_id", data.customerid);
            bundle.putInt("key_good_id", data.goodid);
            bundle.putString("key_good_name", data.goodname);

            pStartActivity(AddReportActivity.class, bundle);
        }

    }

    /** 获取在线报表列表数据 */
    private void requestTaskInfo(ServiceMap serviceMap) {
        // A new parameter object is made each time, using the current page and the stored
        // consultant id.
        mParam = new OnlineReportParam();
        mParam.consultantid = DataUtils.getInt("key_consultantid");
        mParam.pagenum = mCurPage;
        mParam.pagesize = Constants.PAGE_SIZE;

        String token = DataUtils.getString("key_token");

        TaskManager.getInstance().startRequest(getActivity(),
                serviceMap,
                mParam,
                token,
                this);
    }

    private void requestMore() {
        // Sends ONLINE_REPORT so the reply goes through the same handling as the first load and
        // adds rows after the existing ones.
        mParam.pagenum = mCurPage;

        String token = DataUtils.getString("key_token");
        TaskManager.getInstance().startRequest(getActivity(),
                ServiceMap.ONLINE_REPORT,
                mParam,
                token,
                this);
    }
}
