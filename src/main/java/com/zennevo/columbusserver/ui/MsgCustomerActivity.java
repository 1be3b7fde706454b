/*
 * Shows the customer-message list in pages, with the same paging rules as the reminder list.
 * MSG_CUSTOMER loads page one on create or reload, and each later page from the load-more footer.
 * REFRESH_MSG_CUSTOMER asks for page one again on pull-down. addPage appends rows and moves
 * mCurPage forward only after a full page. Tapping a row opens MsgDetailActivity for that
 * customer, using the row's fields and the stored consultant id.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.LoadMoreAdapterWraper;
import com.zennevo.columbusserver.adapter.MsgCustomerListAdapter;
import com.zennevo.columbusserver.bean.request.MsgCustomerListParam;
import com.zennevo.columbusserver.bean.response.MsgCustomerListResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;

/**
 * 客户消息列表，每页10条；点击一行进入与该客户的消息详情
 */
public class MsgCustomerActivity extends BaseFragmentActivity implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.msg_list)
	private PullToRefreshListView mListView;
	private MsgCustomerListAdapter mListAdapter;
	private LoadMoreAdapterWraper mMoreAdapter;
	private MsgCustomerListParam mParam;
	private int mCurPage = 1;
	/**
	 * A page shorter than PAGE_SIZE is taken as the last one.
	 */
	private int PAGE_SIZE = Constants.PAGE_SIZE;//每页条数
	/**
	 * 加载更多的请求未返回时为true；加载中的页脚每次绑定都会回调，避免重复请求同一页
	 */
	private boolean isLoadingMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_customer);
		setTitleBar(true, "客户消息", null);

		mListAdapter = new MsgCustomerListAdapter(this);
		mMoreAdapter = new LoadMoreAdapterWraper(this, mListAdapter);
		mListView.setAdapter(mMoreAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		// 给Adapter设置加载更多监听
		mMoreAdapter.setLoadMoreListener(new LoadMoreAdapterWraper.LoadMoreListener() {
			@Override
			public void onLoadMore(AdapterView<?> adapterView) {
				requestMore();
			}
		});
		// Set before reload, which resets it again itself.
		mCurPage = 1;
		reload();
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		showSuccess();
		MsgCustomerListResult result;
		switch (responseInfo.serviceMap) {
		// 下拉刷新
		case REFRESH_MSG_CUSTOMER:
			mListView.onRefreshComplete();
			result = (MsgCustomerListResult) responseInfo.baseResult;
			if ("success".equalsIgnoreCase(result.result) && result.data != null) {
				// 刷新结果到达时才清空，失败时保留已有的行
				mListAdapter.clearList();
				addPage(result);
				// A successful refresh with no rows leaves the list cleared and shows the empty
				// view.
				if (mListAdapter.getCount() < 1) {
					showNoData();
				}
			} else {
				toastNoData();
			}
			break;
		// 首页和加载更多
		case MSG_CUSTOMER:
			isLoadingMore = false;
			result = (MsgCustomerListResult) responseInfo.baseResult;
			// An empty page after page one still goes to addPage, which sets the footer to
			// no-more. An empty page one shows the empty view instead.
			if ("success".equalsIgnoreCase(result.result) && result.data != null
					&& (result.data.size() > 0 || mCurPage > 1)) {
				addPage(result);
			} else {
				if (mCurPage == 1) {
					showNoData();
				} else {
					mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NO_MORE);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 追加一页；返回10条表示还有更多
	 */
	private void addPage(MsgCustomerListResult result) {
		// Example with PAGE_SIZE 10: 10 rows on page 1 keep the footer loading and move mCurPage
		// to 2, so the next footer callback asks for page 2. 4 rows set no-more and leave mCurPage
		// where it was.
		boolean hasMore = result.data.size() == PAGE_SIZE;
		mMoreAdapter.setState(hasMore ? LoadMoreAdapterWraper.STATE_LOADING
				: LoadMoreAdapterWraper.STATE_NO_MORE);
		mListAdapter.addListData(result.data);
		if (hasMore) {
			mCurPage++;
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		if (serviceMap == ServiceMap.REFRESH_MSG_CUSTOMER) {
			mListView.onRefreshComplete();
			toastNetFail();
		} else if (serviceMap == ServiceMap.MSG_CUSTOMER) {
			isLoadingMore = false;
			// Only page one swaps the whole screen to the error view. Later pages mark the footer
			// and keep mCurPage, so a retry asks for the same page.
			if (mCurPage == 1) {
				showNetFail();
			} else {
				mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NET_FAIL);
			}
		}
	}

	/**
	 * 下拉 刷新
	 */
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Reset first so the refresh asks for page one, and the counting after a successful
		// refresh starts from there.
		mCurPage = 1;
		requestData(ServiceMap.REFRESH_MSG_CUSTOMER);
	}

	@Override
	protected void reload() {
		super.reload();
		showLoading();
		mCurPage = 1;
		requestData(ServiceMap.MSG_CUSTOMER);
	}

	/**
	 * 跳转到消息详情，携带的数据与在线咨询列表相同
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only positions whose item is a MsgCustomerListData open the detail screen. A null item,
		// or any other kind of item at that position, is ignored.
		if (parent.getAdapter().getItem(position) != null
				&& parent.getAdapter().getItem(position) instanceof MsgCustomerListResult.MsgCustomerListData) {
			MsgCustomerListResult.MsgCustomerListData data = (MsgCustomerListResult.MsgCustomerListData) parent
					.getAdapter().getItem(position);
			Bundle bundle = new Bundle();
			bundle.putInt("key_customer_id", data.customertid);
			bundle.putString("key_customer_name", data.customername);
			bundle.putString("key_customer_photo", data.customerpic);
			// The row's id goes in as the theme id, which MsgDetailActivity uses to query this
			// conversation's messages. The consultant id comes from stored data, not from the row.
			bundle.putInt("key_theme_id", data.id);
			bundle.putInt("key_columbus_id",
					DataUtils.getInt("key_consultantid"));
			pStartActivity(MsgDetailActivity.class, bundle);
		}
	}

	private void requestData(ServiceMap serviceMap) {
		// A new param is built and kept in mParam. requestMore later resends it with only pagenum
		// changed, so this must run first.
		mParam = new MsgCustomerListParam();
		mParam.consultantid = DataUtils.getInt("key_consultantid");
		mParam.pagenum = mCurPage;
		mParam.pagesize = PAGE_SIZE;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, serviceMap,
				mParam, token, this);
	}

	/**
	 * 加载更多
	 */
	private void requestMore() {
		// Drops repeated footer callbacks until the pending page answers. Both the success and
		// failure handlers clear the flag.
		if (isLoadingMore) {
			return;
		}
		isLoadingMore = true;
		mParam.pagenum = mCurPage;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this,
				ServiceMap.MSG_CUSTOMER, mParam, token, this);
	}
}
