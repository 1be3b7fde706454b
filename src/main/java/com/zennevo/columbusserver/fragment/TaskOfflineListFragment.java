/*
 * Shows a paged, pull-to-refresh list of tasks filtered by the query state passed in the
 * fragment's bundle. onActivityCreated wraps a TaskListAdapter in a load-more wrapper and fires
 * the first page request through reload. requestData builds a fresh parameter object for first
 * loads and refreshes, and requestMore reuses that object with the next page number. Both response
 * callbacks share mCurPage, which advances only when a full page arrives, and they set the
 * wrapper's footer state from the page size.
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
import com.zennevo.columbusserver.adapter.TaskListAdapter;
import com.zennevo.columbusserver.bean.request.TaskOfflineListParam;
import com.zennevo.columbusserver.bean.response.TaskListResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;

public class TaskOfflineListFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {

	@ViewInject(R.id.frag_list)
	private PullToRefreshListView mListView;

	private TaskListAdapter mListAdapter;
	private LoadMoreAdapterWraper mMoreAdapter;

	private TaskOfflineListParam mParam;

	/**
	 * Next page to request, counted from 1; onActivityCreated and onRefresh reset it to 1.
	 */
	private int mCurPage = 1;
	private int state;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_refresh_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// mBundle comes from BaseFragment; if the key is missing, getInt yields 0, and that value
		// is sent as the query state.
		state = mBundle.getInt("query_state");

		mListAdapter = new TaskListAdapter(getActivity(), state);
		mMoreAdapter = new LoadMoreAdapterWraper(getActivity(), mListAdapter);

		mListView.setAdapter(mMoreAdapter);

		mListView.setOnRefreshListener(this);
		// requestMore relies on mParam already being set by the first requestData call, which
		// reload below makes.
		mMoreAdapter.setLoadMoreListener(new LoadMoreAdapterWraper.LoadMoreListener() {
			public void onLoadMore(AdapterView<?> adp) {
				requestMore();
			}
		});

		mCurPage = 1;
		reload();
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);

		showSuccess();
		switch (responseInfo.serviceMap) {
		case TASK_LIST: {
			TaskListResult result = (TaskListResult) responseInfo.baseResult;

			if ("success".equalsIgnoreCase(result.result)
					&& result.data != null) {
				// A full page means more may follow. With a PAGE_SIZE of 10, a first page of 10
				// items leaves the footer loading and moves mCurPage from 1 to 2, while 7 items
				// sets no-more and keeps mCurPage at 1.
				boolean hasMore = result.data.size() == Constants.PAGE_SIZE;

				// 1: more pages may follow, 2: no more data
				mMoreAdapter
						.setState(hasMore ? LoadMoreAdapterWraper.STATE_LOADING
								: LoadMoreAdapterWraper.STATE_NO_MORE);
				mListAdapter.addListData(result.data);

				if (hasMore) {
					mCurPage++;
				}

			} else {
				// An empty or failed first page replaces the list with the no-data view; on later
				// pages only the footer changes, so items already shown stay.
				if (mCurPage == 1) {
					showNoData();
				} else {
					mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NO_MORE);
				}
			}
			break;
		}
		case REFRESH_TASK_LIST: {
			mListView.onRefreshComplete();
			TaskListResult result = (TaskListResult) responseInfo.baseResult;

			if ("success".equalsIgnoreCase(result.result)
					&& result.data != null) {
				boolean hasMore = result.data.size() == Constants.PAGE_SIZE;

				mMoreAdapter
						.setState(hasMore ? LoadMoreAdapterWraper.STATE_LOADING
								: LoadMoreAdapterWraper.STATE_NO_MORE);
				// onRefresh cleared the adapter before this request, so appending here replaces
				// the old contents.
				mListAdapter.addListData(result.data);

				if (hasMore) {
					mCurPage++;
				}

			} else {
				// The list stays empty, since onRefresh cleared it, and only a toast reports it.
				toastNoData();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);

		if (serviceMap == ServiceMap.REFRESH_TASK_LIST) {
			mListView.onRefreshComplete();
			toastNetFail();
		} else if (serviceMap == ServiceMap.TASK_LIST) {
			// Only a first-page failure takes over the whole screen; a failed later page shows in
			// the footer.
			if (mCurPage == 1) {
				showNetFail();
			} else {
				// 3: loading more failed
				mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NET_FAIL);
			}
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		mListAdapter.clearList();
		mCurPage = 1;
		requestData(ServiceMap.REFRESH_TASK_LIST);
	}

	@Override
	protected void reload() {
		super.reload();

		showLoading();
		// reload leaves mCurPage unchanged; onActivityCreated sets it to 1 before calling it.
		requestData(ServiceMap.TASK_LIST);
	}

	private void requestData(ServiceMap serviceMap) {
		// A new parameter object is made on each first load or refresh, filled from the stored
		// consultant id; requestMore later changes only its page number.
		mParam = new TaskOfflineListParam();
		mParam.aconsultantid = DataUtils.getInt("key_consultantid");
		mParam.bquerystate = state;
		mParam.cpagenum = mCurPage;
		mParam.dpagesize = Constants.PAGE_SIZE;

		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(), serviceMap,
				mParam, token, this);
	}

	private void requestMore() {
		// The consultant id and query state stay as the last requestData call set them.
		mParam.cpagenum = mCurPage;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(),
				ServiceMap.TASK_LIST, mParam, token, this);
	}

}
