/*
 * Lists the consultant's services in an expandable list and offers a title-bar button that opens
 * an authentication page outside the app. onCreate sets the layout, adapter and button, then calls
 * reload, which shows the loading state and sends MY_SERVICES. The reply in onRequestSuccess
 * either fills the adapter and opens the groups or shows the no-data state. Any failure shows the
 * network-failure state. reload overrides the base class method, so each call repeats the loading
 * state and the request.
 */
package com.zennevo.columbusserver.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.adapter.ServicesListAdapter;
import com.zennevo.columbusserver.bean.request.MyServicesParam;
import com.zennevo.columbusserver.bean.response.MyServicesResult;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.task.UrlFactory;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.Image2Base64;

/*
 * 我的服务
 */
public class MyServiceActivity extends BaseFragmentActivity
{

	@ViewInject(R.id.service_list)
	private ExpandableListView mListView;
	ServicesListAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_service);
		setTitleBar(true, "我的服务", null);
		mAdapter = new ServicesListAdapter(this);
		mListView.setAdapter(mAdapter);
		// A null indicator hides the default expand arrow on groups.
		mListView.setGroupIndicator(null);
		LinearLayout title_right_area = (LinearLayout) findViewById(R.id.title_right_area);
		ImageView title_right_img = (ImageView)findViewById(R.id.title_right_img);
		title_right_img.setVisibility(View.VISIBLE);
		title_right_area.setVisibility(View.VISIBLE);
		title_right_area.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0)
			{
				// The same timestamp goes into the encoded key and into the tis parameter, so both
				// refer to one moment. For example, consultant id 42 at time 1000 gives the key
				// "42;1000".
				long time = System.currentTimeMillis();
				// 生成token
				int consultantId = DataUtils.getInt("key_consultantid");
				String key = "" + consultantId + ";" + time+"";
				String token = Image2Base64.getbase64String(key);
				// The URL is opened with a VIEW intent, so it loads in whatever activity handles
				// it rather than inside this screen.
				String url = UrlFactory.URL_HOST + "/columbus/web-consultant/authandserviceapply/authentication.do"+"?token="+token+"&tis="+time;
				Intent intent = new Intent();    
		        intent.setAction("android.intent.action.VIEW");    
		        Uri content_url = Uri.parse(url);   
		        intent.setData(content_url);  
		        startActivity(intent);
			}});
		reload();
	}


	@Override
	public void onRequestSuccess(NetworkResponse responseInfo)
	{
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
			case MY_SERVICES:
				MyServicesResult result = (MyServicesResult)responseInfo.baseResult;
				// A non-success result or missing data shows the no-data state instead of leaving
				// the loading state up.
				if("success".equalsIgnoreCase(result.result) && result.data!=null){
					showSuccess();
					mAdapter.updateData(result.data);
					mAdapter.notifyDataSetChanged();
					// Expands groups by index from 0 up to the list's item count, so children are
					// visible without a tap.
					int size = mListView.getCount();
					for (int i = 0; i < size; i++)
					{
						mListView.expandGroup(i);
					}
				}else{
					showNoData();
				}
				break;
		}
	}


	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap)
	{
		super.onRequestFailure(error, msg, serviceMap);
		showNetFail();
	}

	@Override
	protected void reload()
	{
		// The loading state stays until a success or failure callback replaces it.
		super.reload();
		showLoading();
		requestData();
	}

	/**
	 * 请求数据
	 */
	private void requestData() {

		// Each reload reads the consultant id and token afresh, and this activity is passed as the
		// callback for both success and failure.
		MyServicesParam param = new MyServicesParam();
		param.consultantid = DataUtils.getInt("key_consultantid");
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, ServiceMap.MY_SERVICES,  param, token,
				this);
	}

}
