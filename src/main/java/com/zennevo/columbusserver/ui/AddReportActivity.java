/*
 * Screen that submits one report for a customer and good to the server. onCreate fills a single
 * AddReportParam from the launch extras and the stored consultant id and name. Tapping the submit
 * button shows a progress dialog and posts that parameter through TaskManager, with this activity
 * as the callback. The success or failure callback closes the dialog and shows a toast.
 */
package com.zennevo.columbusserver.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.AddReportParam;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

/**
 * 添加报告界面
 *
 */
public class AddReportActivity extends BaseFragmentActivity implements View.OnClickListener {
	
	public static final String KEY_CUSTOMER_ID = "key_customer_id";
	public static final String KEY_GOOD_ID = "key_good_id";
	public static final String KEY_GOOD_NAME = "key_good_name";
	
	@ViewInject(R.id.add_report_btn) private View mViewSubmit;

	private AddReportParam mParam;
	
	private ProgressDialog pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_report);
		setTitleBar(true, "健康报告", null);
		
		// Bundle.getInt returns 0 and getString returns null when the caller passed no such extra,
		// so a missing id is sent as 0.
		int customerid = mBundle.getInt(KEY_CUSTOMER_ID);
		int goodid = mBundle.getInt(KEY_GOOD_ID);
		String goodname = mBundle.getString(KEY_GOOD_NAME);
		
		mParam = new AddReportParam();
		// Consultant id and name are read from DataUtils when the screen is created, not when the
		// report is sent.
		mParam.consultantid = DataUtils.getInt("key_consultantid");
		mParam.consultantname = DataUtils.getString("key_username");
		mParam.customerid = customerid;
		mParam.goodid = goodid;
		mParam.goodname = goodname;
		
		mViewSubmit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		// The base onClick only reacts to the fail and no-data view ids, so for the submit button
		// it does nothing.
		super.onClick(view);
		switch (view.getId()) {
			case R.id.add_report_btn:
				// The dialog is indeterminate and cancelable, so the user can close it before the
				// request finishes.
				pb = ProgressDialog.show(this, "登录", "正在登录，请稍后...", true,true);
				String token = DataUtils.getString("key_token");
				// The same mParam object is posted on every tap.
				TaskManager.getInstance().startPost(this, ServiceMap.ADD_REPORT, mParam, token, this);
				break;
			default:
				break;
		}
		
	}
	
	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		// The base method asks TaskManager to remove the tasks tied to this callback.
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
			case ADD_REPORT:
				dismissDialog();
				// Only a result equal to "success", ignoring case, counts as success. Any other
				// value, null included, shows the failure toast.
				if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
					Toast.makeText(this, "报告添加成功", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, "报告添加失败", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		
		dismissDialog();
		Toast.makeText(this, "报告添加失败", Toast.LENGTH_SHORT).show();
	}
	
	private void dismissDialog() {
		// pb is still null if no request was started from this screen.
		if(pb != null) {
			pb.dismiss();
		}
	}

}
