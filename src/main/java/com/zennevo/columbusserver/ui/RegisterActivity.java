/*
 * Registers a new account by phone number in two steps: the user first asks for a verification
 * code, then submits that code with a password. The code button is controlled by three things: a
 * text watcher on the phone field, the isok flag and a 60-second countdown. Code requests report
 * back through this activity's own onRequestSuccess and onRequestFailure overrides. Registration
 * instead uses an inline callback. dismissDialog hides the progress bar and restores the submit
 * button after each registration result.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.GetCodeParam;
import com.zennevo.columbusserver.bean.request.UpdatePwdParam;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.CheckUtils;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.Utility;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.security.NoSuchAlgorithmException;

public class RegisterActivity extends BaseFragmentActivity implements View.OnClickListener{
	@ViewInject(R.id.forget_pwd_user)
	private EditText mTxtUser;
	@ViewInject(R.id.forget_pwd_checkcode)
	private EditText mTxtCheckcode;
	@ViewInject(R.id.forget_pwd_btn_checkcode)
	private Button mBtnCheckcode;
	@ViewInject(R.id.forget_pwd_btn_submit)
	private Button mBtnSubmit;
	@ViewInject(R.id.forget_pwd_pwd)
	private EditText mTxtPwd;
	@ViewInject(R.id.forget_pwd_pwd_confirm)
	private EditText mTxtPwdConfirm;
	@ViewInject(R.id.ll_pb)
	private LinearLayout ll_pb;
	private CountDownTimer mCountdownTimer;
	/**
	 * Set false when a code request starts. Set back to true on any GET_CODE result and on every
	 * failure, so onClick ignores extra taps while a request is in flight.
	 */
	private boolean isok=true;	//定义是否可点击获取验证码
	/**
	 * The anonymous callback in submitRegist uses this alias, because inside that callback `this`
	 * is the callback object.
	 */
	private Context context=this;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setTitleBar(true, "注册", null);
		mBtnCheckcode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		
		mTxtUser.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				// The code button is enabled only while the phone field has text. Clearing the
				// field, for example deleting its last digit, disables it again.
				if(arg0.toString().length()>0){
					mBtnCheckcode.setEnabled(true);
				} else {
					mBtnCheckcode.setEnabled(false);
				}
				
			}
		});
	}
	

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pwd_btn_checkcode:
			if(CheckUtils.checkEditText(mTxtUser, "请输入手机号")&&isok==true) {
				requestCheckcode();
			}
			break;

		case R.id.forget_pwd_btn_submit:
			// The && chain short-circuits, so the checks run in order and stop at the first
			// failing one. The two password fields are compared for equality only after all four
			// fields pass.
			if(CheckUtils.checkEditText(mTxtUser, "请输入手机号")
				&&CheckUtils.checkEditText(mTxtCheckcode, "请输入验证码")
				&&CheckUtils.checkEditText(mTxtPwd, "请输入密码")
				&&CheckUtils.checkEditText(mTxtPwdConfirm, "请输入确认密码")
				&&CheckUtils.checkEditTextEqual(mTxtPwd, mTxtPwdConfirm, "两次密码不相同")) {
				submitRegist();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * The timer is created once and then reused. Passing true starts or restarts the 60-second
	 * countdown, which ticks every second. Passing false cancels it and calls onFinish directly,
	 * so the button is restored at once.
	 */
	private void startTimer(boolean isStart){
		if(mCountdownTimer==null) {
			mCountdownTimer=new CountDownTimer(60000, 1000){
	
				@Override
				public void onFinish() {
					mBtnCheckcode.setClickable(true);
					mBtnCheckcode.setText("获取");
				}
	
				@Override
				public void onTick(long millisUntilFinished) {
					// millisUntilFinished is divided as a whole number, so 59400 ms left is shown
					// as "59s".
					mBtnCheckcode.setText(String.format("%ds", millisUntilFinished/1000));
					
				}
			};
		}
		if(isStart==true) {
			mCountdownTimer.start();
		}else {
			mCountdownTimer.cancel();
			mCountdownTimer.onFinish();
		}
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case GET_CODE:
			// isok is reset before the result is checked, so a retry is allowed either way. On
			// success the button stays unclickable until the countdown's onFinish makes it
			// clickable again.
			isok=true;
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {// 成功
				Toast.makeText(this, "验证码获取成功", Toast.LENGTH_SHORT).show();
				startTimer(true);
			} else {
				Toast.makeText(this, "验证码获取失败", Toast.LENGTH_SHORT).show();	
				mBtnCheckcode.setClickable(true);
			}
			break;
		case UPDATE_PWD:
			dismissDialog();
			// On success the user is sent to LoginActivity and this screen is closed.
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {// 成功
				Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
				pStartActivity(LoginActivity.class);
				finish();
			} else {
				Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();	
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
		// isok is reset for every service before the switch, not only for GET_CODE.
		isok=true;
		switch (serviceMap) {
		case GET_CODE:
			Toast.makeText(this, "验证码获取失败", Toast.LENGTH_SHORT).show();	
			mBtnCheckcode.setClickable(true);
			break;
		case UPDATE_PWD:
			dismissDialog();
			Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();	
			break;
		default:
			break;
		}
		
	}
	
	
	private void requestCheckcode() {
		GetCodeParam mData = new GetCodeParam();
		String user = mTxtUser.getText().toString();
		mData.loginname = user;
		try {
			// deviceid is the MD5 of the login name placed between two fixed words. If MD5 is
			// unavailable, the field keeps its previous value and the request still goes out.
			mData.deviceid=Utility.getMd5("vellanex"+mData.loginname+"columbus");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		String token = DataUtils.getString("key_token");
		isok=false;
		// The URL path is base/phone/deviceid. Uri.encode escapes reserved characters in the phone
		// text so the path stays well formed.
		String urlString=ServiceMap2.GET_CODE2+"/"+Uri.encode(user)+"/"+mData.deviceid;
		mBtnCheckcode.setClickable(false);
		TaskManager.getInstance().startRequest(this, ServiceMap.GET_CODE, urlString, mData,
				token, this, false);
	}
	
	/**
	 * 提交注册信息，密码加密后拼入注册接口URL
	 */
	private void submitRegist() {
		ll_pb.setVisibility(View.VISIBLE);
		mBtnSubmit.setClickable(false); // 累计预防重复点击
		mBtnSubmit.setText("正在提交，请稍后...");
		String loginname=mTxtUser.getText().toString();
		UpdatePwdParam mHttpParam=new UpdatePwdParam();
		final String username = mTxtUser.getText().toString();
		final String checkcode = mTxtCheckcode.getText().toString();
		String prepwdString=null; // 字符串加密
		try {
			// The password is digested together with the login name before the length check. The
			// check uses the raw text, so "abc12" (5 characters) stops here and dismissDialog
			// restores the button.
			prepwdString = VellanexUtils.getMd(loginname, mTxtPwd.getText().toString());
			if(mTxtPwd.getText().toString().length()<6) {
				dismissDialog();
				Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_SHORT).show();
				return;
			}
			// The path order is base/phone/password digest/code/fixed segment. mHttpParam is sent
			// with none of its fields set.
			String urlString=ServiceMap2.REGIST+"/"+Uri.encode(username)+"/"+prepwdString+"/"+Uri.encode(checkcode)+"/"+"1234";  // 通过拼接，得出URL接口
			TaskManager.getInstance().startRequest(urlString, mHttpParam, new BaseRequestCallBack2<Response>(context){
				@Override
				public void onRequestSuccess(
						Response responseInfo) {
					RegisterActivity.this.dismissDialog();
					// This check is case-sensitive, unlike the equalsIgnoreCase check on the
					// GET_CODE path. On success the screen only finishes and no login screen is
					// opened. Any other result shows the server's msg text.
					if(responseInfo.result.equals("success")){
						Toast.makeText(context, "您已注册成功，请重新登录并在线申请服务开通", Toast.LENGTH_SHORT).show();
						RegisterActivity.this.finish();
					}else{
						Toast.makeText(context, responseInfo.msg, Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onRequestFailure(HttpException error, String msg) {
					RegisterActivity.this.dismissDialog();
					Toast.makeText(context, "注册失败，网络连接超时", Toast.LENGTH_SHORT).show();
				}
			}, 1);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * This resets the UI after each registration attempt ends, and after the short-password
	 * rejection.
	 */
	private void dismissDialog() {
		ll_pb.setVisibility(View.GONE);
		mBtnSubmit.setClickable(true); // 累计预防重复点击
		mBtnSubmit.setText("注册");	
	}
}
