/*
 * Shows a paged list of online consultation tasks with pull-to-refresh and a load-more footer, and
 * opens a message detail screen when a row is tapped. Setup sends a page-1 ONLINE_CONSULT request,
 * and the footer's load-more callback sends the next page. Pull-to-refresh clears the list and
 * sends page 1 as REFRESH_ONLINE_CONSULT. Both success and failure callbacks branch on the
 * ServiceMap so each request type gets its own feedback. mCurPage and mParam are shared across
 * these calls, and requestMore relies on mParam already built by requestTaskInfo.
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
import com.zennevo.columbusserver.adapter.TaskInfoListAdapter;
import com.zennevo.columbusserver.bean.request.OnlineConsultParam;
import com.zennevo.columbusserver.bean.response.OnlineConsultListResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.ui.MsgDetailActivity;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;

public class TaskOnlineInfoFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener {

	@ViewInject(R.id.frag_list)
	private PullToRefreshListView mListView;
	private TaskInfoListAdapter mListAdapter;
	/**
	 * Wraps mListAdapter; its state (loading, no more, net fail) decides what the footer shows and
	 * whether more pages are fetched.
	 */
	private LoadMoreAdapterWraper mMoreAdapter;
	/**
	 * Built by requestTaskInfo and reused by requestMore, so it must be set before any load-more
	 * fires.
	 */
	private OnlineConsultParam mParam;
	/**
	 * Next page number to request; it advances only after a full page arrives.
	 */
	private int mCurPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_refresh_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mListAdapter = new TaskInfoListAdapter(getActivity());
		mMoreAdapter = new LoadMoreAdapterWraper(getActivity(), mListAdapter);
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
		// Reset so the first request after setup asks for page 1.
		mCurPage = 1;
		reload();
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		showSuccess();
		OnlineConsultListResult result;
		switch (responseInfo.serviceMap) {
		// 任务信息
		case REFRESH_ONLINE_CONSULT:
			// The spinner is stopped before the result is checked, so it also stops on an empty or
			// failed result.
			mListView.onRefreshComplete();
			result = (OnlineConsultListResult) responseInfo.baseResult;
			if ("success".equalsIgnoreCase(result.result) && result.data != null) {
				boolean hasMore = false;
				// 如果返回结果等于10条 标示还有更多
				if (result.data.size() == Constants.PAGE_SIZE) {
					hasMore = true;
				}
				mMoreAdapter.setState(hasMore ? LoadMoreAdapterWraper.STATE_LOADING : LoadMoreAdapterWraper.STATE_NO_MORE);
				mListAdapter.addListData(result.data);
				if (hasMore) {
					mCurPage++;
				}
			} else {
				// onRefresh already cleared the list, so an empty refresh leaves it empty with
				// only a toast.
				toastNoData();
			}
			break;
		// 任务信息
		case ONLINE_CONSULT:
			result = (OnlineConsultListResult) responseInfo.baseResult;
			if ("success".equalsIgnoreCase(result.result) && result.data != null) {
				boolean hasMore = false;
				// 如果返回结果等于10条 标示还有更多
				if (result.data.size() == Constants.PAGE_SIZE) {
					hasMore = true;
				}
				mMoreAdapter.setState(hasMore ? LoadMoreAdapterWraper.STATE_LOADING : LoadMoreAdapterWraper.STATE_NO_MORE);
				mListAdapter.addListData(result.data);
				if (hasMore) {
					mCurPage++;
				}
			} else {
				// mCurPage still 1 means no full page has loaded yet, so the whole-screen empty
				// view is shown instead of the footer state.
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

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		// A failed refresh only toasts, keeping the current screen rather than switching to an
		// error view.
		if (serviceMap == ServiceMap.REFRESH_ONLINE_CONSULT) {
			mListView.onRefreshComplete();
			toastNetFail();
		} else if (serviceMap == ServiceMap.ONLINE_CONSULT) {
			// On page 1 the full-screen failure view replaces the list; on later pages only the
			// footer reports the failure.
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
		// Cleared before requesting, so the refreshed page replaces the old rows instead of being
		// appended.
		mListAdapter.clearList();
		mCurPage = 1;
		requestTaskInfo(ServiceMap.REFRESH_ONLINE_CONSULT);
	}

	@Override
	protected void reload() {
		super.reload();
		showLoading();
		requestTaskInfo(ServiceMap.ONLINE_CONSULT);
	}

	/**
	 * 跳转到消息详情
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only items that are OnlineConsultListData open details; any other item is ignored.
		if (parent.getAdapter().getItem(position) != null
				&& parent.getAdapter().getItem(position) instanceof OnlineConsultListResult.OnlineConsultListData) {
			OnlineConsultListResult.OnlineConsultListData data = (OnlineConsultListResult.OnlineConsultListData) parent
					.getAdapter().getItem(position);
			Bundle bundle = new Bundle();
			bundle.putInt("key_customer_id", data.customertid);
			bundle.putString("key_customer_name", data.customername);
			bundle.putString("key_customer_photo", data.customerpic);
			bundle.putInt("key_theme_id", data.id);
			bundle.putInt("key_columbus_id",
					DataUtils.getInt("key_consultantid"));
			pStartActivity(MsgDetailActivity.class, bundle);
		}
	}

	/**
	 * 请求任务信息
	 */
	private void requestTaskInfo(ServiceMap serviceMap) {
		mParam = new OnlineConsultParam();
		mParam.consultantid = DataUtils.getInt("key_consultantid");
		mParam.pagenum = mCurPage;
		mParam.pagesize = Constants.PAGE_SIZE;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(), serviceMap,
				mParam, token, this);
	}

	/**
	 * 加载更多
	 */
	private void requestMore() {
		// Only the page number changes; the consultant id and page size stay as the last
		// requestTaskInfo set them.
		mParam.pagenum = mCurPage;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(),
				ServiceMap.ONLINE_CONSULT, mParam, token, this);
	}
}
