/*
 * Shows a paged cash-out history list with pull-to-refresh. requestData builds a new request from
 * the stored consultant id and token, using mCurPage and PAGE_SIZE. Pull-down goes back to page 1
 * and sets isReset, while pull-up moves to the next page and appends. A SALARY_HISTORY reply
 * either replaces or extends data, and pull-up is turned on only after a full page. A failure on a
 * later page steps the page counter back.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.widget.ListView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.CashHistoryAdapter;
import com.zennevo.columbusserver.bean.request.CashoutHistoryParam;
import com.zennevo.columbusserver.bean.response.SalaryHistoryResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshBase;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class CashoutHistoryActivity extends BaseFragmentActivity {
	
	@ViewInject(R.id.frag_list)
	private PullToRefreshListView mListView;
	private CashHistoryAdapter mAdapter;
	/**
	 * Holds every row loaded since the last reset, and is passed in full to the adapter after each
	 * reply.
	 */
	public List<SalaryHistoryResult.SalaryHistoryBean> data = new ArrayList<SalaryHistoryResult.SalaryHistoryBean>();
	private int mCurPage = 1;//当前页码
	private int PAGE_SIZE = Constants.PAGE_SIZE;//每页条数
	private CashoutHistoryParam mParam;
	/**
	 * True for page-1 loads, so the next successful reply replaces the list instead of appending
	 * to it.
	 */
	private boolean isReset = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frag_list);

		setTitleBar(true, getString(R.string.cashout_history), null);
		mAdapter = new CashHistoryAdapter(this);
		mListView.getRefreshableView().setAdapter(mAdapter);
		// Pull-up starts off; only a reply carrying a full page turns it on.
		mListView.setPullLoadEnabled(false);
		mListView.setPullRefreshEnabled(true);

		// 下拉刷新 上拉加载
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			
			//下拉刷新
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mCurPage=1;
				isReset=true;
				requestData();
				
			}
			//上拉加载
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				mCurPage++;
				isReset=false;
				requestData();
				
			}
		});
		
		// The first load uses the starting values, page 1 with isReset true, so its reply fills an
		// empty list.
		reload();
	}

	

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case SALARY_HISTORY:
			SalaryHistoryResult result =  (SalaryHistoryResult) responseInfo.baseResult;
			if ("success".equalsIgnoreCase(result.result)&&
					result.data != null) {
				showSuccess();
				// A reset clears the list only once the new page has arrived, so the old rows stay
				// visible until then.
				if(isReset){
					data.clear();
				}		
				data.addAll(result.data);
				// 设置可否上拉加载
				if (PAGE_SIZE> result.data.size()) {
					// A short page means there is nothing more to load. With PAGE_SIZE 10, a reply
					// of 7 rows turns pull-up off, while exactly 10 rows leaves it on even if the
					// next page comes back empty.
					mListView.setPullLoadEnabled(false);
				} else {
					mListView.setPullLoadEnabled(true);
				}
				// The whole accumulated list is passed, not only this reply's rows.
				mAdapter.addListData(data);
				// 设置没有数据显示提示信息
				if (mAdapter.getCount() < 1) {
					// Reached, for example, when the first page comes back successful but empty.
					showNoData();					
				}				
				mAdapter.notifyDataSetChanged();
			} else {
				// A result other than "success", or null data, shows the no-data view on any page,
				// while earlier rows remain in data.
				showNoData();
				
			}
			// Ends the refresh or load-more state in both branches.
			mListView.onRefreshComplete();
			break;
		default:
			break;
		}
		
	}


	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		// Only a failed first page shows the network-failure view. A failure on a later page keeps
		// the rows already shown and steps back, so the next pull-up asks for that page again.
		if (mCurPage ==1) {
			showNetFail();
		} else {
			mCurPage--;
		}
		mListView.onRefreshComplete();
	}


	@Override
	protected void reload() {
		super.reload();
		showLoading();
		requestData();
	}
	
	private void requestData(){
		// A new parameter object is built on each call from the consultant id and token stored in
		// DataUtils under these keys.
		mParam = new CashoutHistoryParam();
		mParam.consultantid = DataUtils.getInt("key_consultantid");
		mParam.pagenum = mCurPage;
		mParam.pagesize = PAGE_SIZE;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, ServiceMap.SALARY_HISTORY, mParam,token ,this);
	}

	private void requestMore(){
		// Reuses the last mParam and changes only its page number, so requestData must have run
		// first.
		mParam.pagenum = mCurPage;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, ServiceMap.SALARY_HISTORY, mParam,token ,this);
	}
}
