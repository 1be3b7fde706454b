package com.zennevo.columbusserver.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.MyCustomerListAdapter;
import com.zennevo.columbusserver.bean.request.CustomerListParam;
import com.zennevo.columbusserver.bean.response.CustomerListResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.ui.MsgDetailActivity2;
import com.zennevo.columbusserver.utils.Constants;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshBase;
import com.zennevo.columbusserver.view.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MyCustomerListFragment extends BaseFragment implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.frag_list)
	private PullToRefreshListView mListView;

	@ViewInject(R.id.tv_no_date)
	private TextView tv_no_date;

	@ViewInject(R.id.tv_no_date_2)
	private TextView tv_no_date2;

	private MyCustomerListAdapter mListAdapter;

	private CustomerListParam mParam;

	public List<CustomerListResult.CustomerListData> data = new ArrayList<CustomerListResult.CustomerListData>();

	private int mCurPage = 1;

	private int PAGE_SIZE = Constants.PAGE_SIZE;

	private int state;

	private boolean isReset = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 修改 查询状态
		state = this.mBundle.getInt("query_state");
		mListAdapter = new MyCustomerListAdapter(getActivity());
		mListView.getRefreshableView().setAdapter(mListAdapter);
		mListView.setPullLoadEnabled(false);
		mListView.setPullRefreshEnabled(true);
		mListView.getRefreshableView().setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurPage = 1;
				isReset = true;
				requestData(ServiceMap.CUSTOMER_LIST);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mCurPage++;
				isReset = false;
				requestData(ServiceMap.CUSTOMER_LIST);
			}
		});
		reload();
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		showSuccess();
		CustomerListResult result = (CustomerListResult) responseInfo.baseResult;
		if ("success".equalsIgnoreCase(result.result)&& result.data != null) {
			if (isReset) {
				 data.clear();
			}
			data.addAll(result.data);
			if (PAGE_SIZE > result.data.size()) {
				mListView.setPullLoadEnabled(false);
			} else {
				mListView.setPullLoadEnabled(true);
			}
			mListAdapter.addListData(data);
			mListAdapter.notifyDataSetChanged();
		} else {
			if (mCurPage == 1) {
				tv_no_date.setText("您还没有客户");
				tv_no_date2.setText("");
				showNoData();
			}
		}
		mListView.onRefreshComplete();
	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		if (mCurPage == 1) {
			showNetFail();
		}
		mListView.onRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent.getAdapter().getItem(position) == null) {
			return;
		}
		if (!(parent.getAdapter().getItem(position) instanceof CustomerListResult.CustomerListData)) {
			return;
		}
		CustomerListResult.CustomerListData data = (CustomerListResult.CustomerListData) parent.getAdapter().getItem(
				position);
		Bundle bundle = new Bundle();
		bundle.putInt("key_customer_id", data.customerid);
		bundle.putString("key_customer_name", data.customername);
		bundle.putString("key_customer_photo", data.customerphoto);
		bundle.putInt("key_theme_id", 0);
		bundle.putInt("key_columbus_id", DataUtils
				.getInt("key_consultantid"));
		pStartActivity(MsgDetailActivity2.class, bundle);
	}

	@Override
	protected void reload() {
		super.reload();
		showLoading();
		requestData(ServiceMap.CUSTOMER_LIST);
	}

	private void requestData(ServiceMap service) {
		mParam = new CustomerListParam();
		mParam.consultantid = DataUtils.getInt("key_consultantid");
		mParam.pagenum = mCurPage;
		mParam.pagesize = PAGE_SIZE;
		mParam.querystate = state;
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(getActivity(), service, mParam,
				token, this);
	}

}
