/*
 * Shows the consultant's earnings summary. On creation it sets up the title bar, wires the back
 * and settlement-history buttons, and requests MONEY_INFO. A pull on the scroll view requests
 * REFRESH_MONEY_INFO through the same requestData path. Both replies arrive in onRequestSuccess,
 * which fills six text views from the result data. The ServiceMap tag on each response decides
 * whether the pull-to-refresh indicator must be closed, on success and on failure alike.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.MoneyInfoParam;
import com.zennevo.columbusserver.bean.response.MoneyInfoResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.TitleUserView;

public class MyFinance extends BaseFragmentActivity implements OnRefreshListener<ScrollView>, OnClickListener {

	/**
	 * The activity itself, kept as the Context for the failure toast.
	 */
	private Context context = this;
	
	@ViewInject(R.id.main_title_icon)
	private TitleUserView mViewIcon;
	@ViewInject(R.id.finance_scrollview)
	private PullToRefreshScrollView mScrollView;
	@ViewInject(R.id.finance_txt_day)
	private TextView mTxtDay;
	@ViewInject(R.id.finance_txt_month)
	private TextView mTxtMonth;
	@ViewInject(R.id.finance_txt_available)
	private TextView mTxtAvailable;
	@ViewInject(R.id.finance_txt_all)
	private TextView mTxtAll;
	@ViewInject(R.id.finance_txt_level_month)
	private TextView mTxtLevelMonth;
	@ViewInject(R.id.finance_txt_level_all)
	private TextView mTxtLevelAll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_finance);
		init();
	}

	/**
	 * Builds the title bar from views looked up by id, registers this activity as the pull
	 * listener, then issues the first load. It runs once, from onCreate after setContentView, so
	 * the ids resolve against the finance layout.
	 */
	private void init(){
		TextView center_text = (TextView) findViewById(R.id.center_text);
		center_text.setText("我的财务");
		center_text.setVisibility(View.VISIBLE);
		ImageButton ibtn_left = (ImageButton) findViewById(R.id.ibtn_left);
		ibtn_left.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		TextView text_right = (TextView) findViewById(R.id.text_right);
		text_right.setText("结算历史");
		text_right.setVisibility(View.VISIBLE);
		text_right.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pStartActivity(CashoutHistoryActivity.class);
			}
		});
		//注册事件
		mScrollView.setOnRefreshListener(this);
		requestData(ServiceMap.MONEY_INFO);
	}
	
	/**
	 * The ServiceMap passed in comes back on the response, which is how the callbacks tell the
	 * first load from a pull refresh. Consultant id and token are read from stored values on every
	 * call.
	 */
	private void requestData(ServiceMap type) {

		MoneyInfoParam param = new MoneyInfoParam();
		param.consultantid = DataUtils.getInt("key_consultantid");
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, type,  param, token,
				this);
	}
	
	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		ServiceMap serviceMap=responseInfo.serviceMap;
		switch (serviceMap) {
			case MONEY_INFO:
			case REFRESH_MONEY_INFO:
				// Only a refresh has a visible pull indicator to close. It is closed before the
				// result is checked, so it stops even when the server reports failure.
				if(serviceMap ==ServiceMap.REFRESH_MONEY_INFO){
					mScrollView.onRefreshComplete();
				}
				MoneyInfoResult result = (MoneyInfoResult)responseInfo.baseResult;
				// For any result other than success, or when data is null, the views keep whatever
				// they showed before.
				if("success".equalsIgnoreCase(result.result) && result.data!=null){
					MoneyInfoResult.MoneyInfoResultData resultData = result.data;
					mTxtDay.setText(resultData.todayearn+"元");
					mTxtMonth.setText(resultData.monthearn+"元");
					mTxtAvailable.setText(resultData.balance+"元");
					mTxtAll.setText(resultData.allearn+"元");
					// Concatenating with an empty string hands setText a String; a bare int would
					// be treated by TextView as a resource id.
					mTxtLevelMonth.setText(resultData.monthsort+"");
					mTxtLevelAll.setText(resultData.allsort+"");							
				}
				
				break;
		}
	}

	
	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		Toast.makeText(context, "网络或服务器错误", Toast.LENGTH_SHORT).show();
		// Without this, the pull indicator would keep spinning after a failed refresh; the first
		// load has no indicator to close.
		if(serviceMap ==ServiceMap.REFRESH_MONEY_INFO){
			mScrollView.onRefreshComplete();
		}
	}


	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// 下拉刷新
		requestData(ServiceMap.REFRESH_MONEY_INFO);
	}


}
