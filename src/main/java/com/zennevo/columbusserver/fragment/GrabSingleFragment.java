/*
 * Lists orders that can be grabbed, loading them page by page from the QIANG_DAN service into a
 * pull-to-refresh list wrapped by a load-more adapter. A refresh clears the list, resets to page
 * one, sends a RED_POINT request whose data goes to RedPointObservable, and requests the first
 * page. Load-more asks for the next page by reusing the parameter object that requestData built.
 * Both kinds of reply reach onRequestSuccess, which branches on the reply's service. mCurPage
 * decides whether an empty reply or a failure takes over the whole page or only sets the load-more
 * footer's state.
 */
package com.zennevo.columbusserver.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.GrabFragmentAdapter;
import com.zennevo.columbusserver.adapter.LoadMoreAdapterWraper;
import com.zennevo.columbusserver.bean.request.CashoutHistoryParam;
import com.zennevo.columbusserver.bean.request.RedPointParam;
import com.zennevo.columbusserver.bean.response.QiangDanResult;
import com.zennevo.columbusserver.bean.response.RedPointResult;
import com.zennevo.columbusserver.observable.RedPointObservable;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 抢单页面.
 */
public class GrabSingleFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView>{
	@ViewInject(R.id.listview)
	private PullToRefreshListView mListView;
	@ViewInject(R.id.tv_no_date)
	private TextView tv_no_date;
	@ViewInject(R.id.tv_no_date_2)
	private TextView tv_no_date2;
	
	private LoadMoreAdapterWraper mMoreAdapter;
	private GrabFragmentAdapter mListAdapter;
	/**
	 * The 1-based number of the next page to request; it advances only after a full page arrives.
	 */
	private int mCurPage = 1;
	/**
	 * The request asks for 100 rows, and onRequestSuccess treats a full page of them as "more
	 * pages exist".
	 */
	private int PAGE_SIZE = 100;
	private boolean isReset=true;
	/**
	 * Built by requestData and reused by requestMore, which changes only its page number, so a
	 * requestData call must have run first.
	 */
	private CashoutHistoryParam param;
	private Context context=getActivity();
	public List<QiangDanResult.QiangDanData> data=new ArrayList<>();
	private int consultantId;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frag_grab, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The consultant id is read once and reused by every later requestData call, while
		// refreshRed reads it again each time.
		consultantId= DataUtils.getInt("key_consultantid");
		tv_no_date.setVisibility(View.GONE);
		tv_no_date2.setText("当前没有可抢订单，点击刷新试试");
		// mListAdapter holds the rows, and mMoreAdapter wraps it to add the load-more footer,
		// whose listener calls requestMore.
		mListAdapter = new GrabFragmentAdapter(getActivity(), this);
		mMoreAdapter= new LoadMoreAdapterWraper(getActivity(), mListAdapter);
		
		mListView.setAdapter(mMoreAdapter);
		mListView.setOnRefreshListener(this);
		mMoreAdapter.setLoadMoreListener(new LoadMoreAdapterWraper.LoadMoreListener() {
			
			@Override
			public void onLoadMore(AdapterView<?> adapterView) {
				requestMore();
			}
		});
		mCurPage=1;
		// refresh resets the page to 1 itself, so the assignment above is repeated.
		refresh();
		
	}
	@Override
	protected void reload() {
		super.reload();
		showLoading();
		requestData(ServiceMap.QIANG_DAN);
	}
	private void requestMore() {
				// The consultant id and page size stay as requestData set them; only the page
				// moves forward.
				param.pagenum=mCurPage;
				String token=DataUtils.getString("key_token");
				TaskManager.getInstance().startRequest(getActivity(), ServiceMap.QIANG_DAN, param,token, GrabSingleFragment.this);
			}


	private void requestData(ServiceMap service) {
		
		param=new CashoutHistoryParam();
		param.consultantid=consultantId;
		param.pagenum=mCurPage;
		param.pagesize=PAGE_SIZE;
		
		TaskManager.getInstance().startRequest(context, service, param,DataUtils.getString("key_token"),GrabSingleFragment.this);
		
	}



	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		// super removes this fragment's tasks from TaskManager, and showSuccess then hides every
		// state view whichever service replied.
		super.onRequestSuccess(responseInfo);
		showSuccess();
		switch (responseInfo.serviceMap) {
		case RED_POINT:
			if(responseInfo.baseResult instanceof RedPointResult){
				RedPointResult redResult = (RedPointResult) responseInfo.baseResult;
				if(redResult.data != null){
					RedPointObservable.getInstance().notifyRedPoint(redResult.data);
				}
			}
			break;
		case QIANG_DAN:
			// Ends the pull-to-refresh animation whether or not the reply carried rows.
			mListView.onRefreshComplete();
			QiangDanResult result=(QiangDanResult) responseInfo.baseResult;
			// Rows are accepted only when result equals "success", ignoring case, and the list is
			// non-empty. For example, 100 rows on page 1 set STATE_LOADING and move mCurPage to 2,
			// while 37 rows set STATE_NO_MORE and leave mCurPage at 1.
			if("success".equalsIgnoreCase(result.result) && result.data!=null && result.data.size()>0){
				// A full page of PAGE_SIZE rows means more may follow: state 1 keeps load-more active
				// and the page advances; any shorter page sets state 2 and the page stays put.
				boolean hasMore=result.data.size()==PAGE_SIZE;
				mMoreAdapter.setState(hasMore?LoadMoreAdapterWraper.STATE_LOADING:LoadMoreAdapterWraper.STATE_NO_MORE);
				mListAdapter.addListData(result.data);
				if(hasMore){
					mCurPage++;
				}
			}else if(mCurPage==1){
				// On the first page, an empty or failed reply replaces the list area with the
				// no-data view, whose tap calls reload.
				showNoData();
			}else {
				// An empty or non-success reply on a later page only marks the end of the list.
				mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NO_MORE);
			}	
			break;

		default:
			break;
		}

	}
	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		// A failure on the first page shows the full failure view. On later pages only the footer
		// switches to its network-failure state and the rows already loaded stay.
		if(mCurPage==1){
			showNetFail();
		}else {
			mMoreAdapter.setState(LoadMoreAdapterWraper.STATE_NET_FAIL);
		}
	}
	//刷新页面
public void refresh(){
	// Clearing first keeps the new first-page rows from being appended after old ones. The
	// red-point and list requests are then both in flight, each handled by its own case in
	// onRequestSuccess.
	mListAdapter.clearList();
	mCurPage=1;
	refreshRed();
	requestData(ServiceMap.QIANG_DAN);
	
}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * 开始刷新
	 */
public void doRefresh(){
		// Refreshes only once the list view has been injected and is visible; before
		// onActivityCreated the field is still null.
		if(mListView!=null && mListView.getVisibility() == View.VISIBLE){
			refresh();
		}
	}
private void refreshRed(){
		
		// The red-point request uses the stored token and consultant id; its reply is passed on to
		// RedPointObservable only when it carries data.
		RedPointParam redParam=new RedPointParam();
		String  token=DataUtils.getString("key_token");
		redParam.consultantid=DataUtils.getInt("key_consultantid");		
		TaskManager.getInstance().startRequest(getActivity(), ServiceMap.RED_POINT, redParam,token ,this);
	}
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        //重新刷新页面
		refresh();
	}

	
	
	
}
