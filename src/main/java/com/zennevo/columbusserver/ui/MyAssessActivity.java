/*
 * Shows the consultant's received assessments in a pull-to-refresh list, loaded one page at a
 * time. onCreate sets up the list and its pull listeners, then reload shows the loading view and
 * requestData sends a MY_ASSESS request. The reply comes back through onRequestSuccess or
 * onRequestFailure. The listeners and these callbacks share mCurPage and isReset. A pull-down goes
 * back to page 1 and replaces the items, a pull-up asks for the next page and appends it, and a
 * failed later page steps mCurPage back.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.MyAssessAdapter;
import com.zennevo.columbusserver.bean.request.MyAssessParam;
import com.zennevo.columbusserver.bean.response.MyAssessResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshBase;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 服务端管理系统-我的评价
 */
public class MyAssessActivity extends BaseFragmentActivity {
    @ViewInject(R.id.frag_list)
    private PullToRefreshListView mListView;

    // 数据源
    public List<MyAssessResult.MyAssessData> data = new ArrayList<MyAssessResult.MyAssessData>();
    /**
     * On every successful reply this adapter is handed the whole list built up so far, not just
     * the newly arrived page.
     */
    private MyAssessAdapter mAdapter;

    /**
     * Every successful reply hides this marker first, and it is shown again only when the list
     * built up so far is empty.
     */
    @ViewInject(R.id.rl_msg)
    private RelativeLayout rl_msg; //消息标记

    // 默认是第一页
    private int mCurPage = 1;

    // 每页大小
    private int PAGE_SIZE = Constants.PAGE_SIZE;

    // 刷新
    private boolean isReset = true;

    // 查询参数
    private MyAssessParam mParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_list);
        setTitleBar(true, "我的评价", null);

        mAdapter = new MyAssessAdapter(this);
        mListView.getRefreshableView().setAdapter(mAdapter);
        mListView.setPullLoadEnabled(true);//上拉加载更多
        mListView.setPullRefreshEnabled(true);//下拉刷新
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts again from page 1 and sets isReset, so the success handler
                // clears the old items before it adds the new ones.
                mCurPage = 1;
                isReset = true;
                requestData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-up indicator is closed at once. mCurPage is raised before the request,
                // so with pages 1 and 2 shown the request asks for page 3.
                mListView.onRefreshComplete();
                mCurPage++;
                isReset = false;
                requestData();
            }
        });

        // isReset still holds its starting value of true here, so the first load fills the list
        // from empty.
        mCurPage = 1;
        reload();
    }

    @Override
    public void onRequestSuccess(NetworkResponse responseInfo) {
        super.onRequestSuccess(responseInfo);
        // Only MY_ASSESS replies are handled. Any other service falls to default, which leaves the
        // list and its pull indicator untouched.
        switch (responseInfo.serviceMap) {
            case MY_ASSESS://查询评价
                MyAssessResult result = (MyAssessResult) responseInfo.baseResult;
                // A page counts only when result equals "success", ignoring case, and data is
                // non-null. Below, a short page closes pull-up loading: with a page size of 10 and
                // 7 items returned, this is taken as the last page until a full page arrives
                // again.
                if ("success".equalsIgnoreCase(result.result) && result.data != null) {
                    showSuccess();
                    rl_msg.setVisibility(View.GONE);// 隐藏消息标记
                    if (isReset)
                        data.clear();
                    data.addAll(result.data);

                    // This check runs after the merge, so an empty later page keeps the marker
                    // hidden while earlier items remain.
                    if (data.size() < 1)
                        rl_msg.setVisibility(View.VISIBLE);// 显示无消息标记

                    // 不足一页时,禁止上拉加载
                    if (PAGE_SIZE > result.data.size())
                        mListView.setPullLoadEnabled(false);
                    else
                        mListView.setPullLoadEnabled(true);

                    mAdapter.addListData(data);
                    mAdapter.notifyDataSetChanged();
                } else if (!isReset) {
                    // A failed later page is asked for again by the next pull-up.
                    mCurPage--;
                }
                // This runs after a success and after a rejected result alike, so the pull
                // indicator is closed in both cases.
                mListView.onRefreshComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
        super.onRequestFailure(error, msg, serviceMap);
        // 如果是第一页,则显示网络错误
        if (mCurPage == 1) {
            // Only a failed first page replaces the screen with the error view. A failed later
            // page keeps the items already shown and is asked for again by the next pull-up.
            showNetFail();
        } else {
            mCurPage--;
        }
        mListView.onRefreshComplete();
    }

    @Override
    protected void reload() {
        super.reload();
        // reload does not reset mCurPage, so the request it sends is for whatever page is current.
        showLoading();
        requestData();
    }

    /**
     * 请求数据 默认请求第一页数据
     */
    private void requestData() {
        // A new param object is built for each request, and the consultant id and token are read
        // again from DataUtils each time.
        mParam = new MyAssessParam();
        mParam.consultantid = DataUtils.getInt("key_consultantid");
        mParam.pagenum = mCurPage;
        mParam.pagesize = PAGE_SIZE;
        String token = DataUtils.getString("key_token");
        TaskManager.getInstance().startRequest(this, ServiceMap.MY_ASSESS, mParam, token, this);
    }

    /**
     * 请求更多数据
     */
    private void requestMore() {
        mParam.pagenum = mCurPage;
        String token = DataUtils.getString("key_token");
        TaskManager.getInstance().startRequest(this, ServiceMap.MY_ASSESS, mParam, token, this);
    }
}
