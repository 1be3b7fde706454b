/*
 * Lets a signed-in user change the payment password: one button asks the server for a verification
 * code, and another validates the form and submits that code with a hashed new password. Both
 * requests go through TaskManager with this activity as the callback. Replies come back to
 * onRequestSuccess or onRequestFailure and are routed by their ServiceMap value. The isok flag and
 * the code button's clickable state allow one code request at a time, and a 60-second countdown
 * then holds the button off.
 */
package com.zennevo.columbusserver.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.GetCodeParam;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.CheckUtils;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.Utility;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.security.NoSuchAlgorithmException;

public class SetZhiFuPasswordActivity extends BaseFragmentActivity implements View.OnClickListener {
	@ViewInject(R.id.forget_pwd_btn_checkcode)
	private Button mBtnCheckcode;
	@ViewInject(R.id.forget_pwd_btn_submit)
	private Button mBtnSubmit;
	@ViewInject(R.id.forget_pwd_checkcode)
	private EditText mTxtCheckcode;
	@ViewInject(R.id.forget_pwd_pwd)
	private EditText mTxtPwd;
	@ViewInject(R.id.forget_pwd_pwd_confirm)
	private EditText mTxtPwdConfirm;
	@ViewInject(R.id.ll_pb)
	private LinearLayout ll_pb;
	/**
	 * True when no code request is in flight; cleared just before the request is sent and set
	 * again by both the success and failure callbacks.
	 */
	private boolean isok = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_zhifu_password);
		setTitleBar(true, "修改支付密码", null);
		mBtnCheckcode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击校验码
		case R.id.forget_pwd_btn_checkcode:
			String usename = DataUtils.getString("key_username");
			// Requires a stored username and no pending request, so repeated taps while a request
			// is outstanding send nothing.
			if (usename != null && !usename.equals("")&&isok) {
				requestCheckcode();
			}
			break;
		// 点击注册
		case R.id.forget_pwd_btn_submit:
			String username =DataUtils.getString("key_username");
			// Each check stops at the first failing field, so the user sees one message at a time;
			// the two passwords must match before anything is sent.
			if (username.equals("") || !CheckUtils.checkEditText(mTxtCheckcode, "请输入验证码") || !CheckUtils.checkEditText(mTxtPwd, "请输入密码")
					|| !CheckUtils.checkEditText(mTxtPwdConfirm, "请输入确认密码")
					|| !CheckUtils.checkEditTextEqual(mTxtPwd, mTxtPwdConfirm, "两次密码不相同")) {
				// 输入不正确
				break;
			}
			submitZhiFuPassword(); // 提交注册请求
			break;
		default:
			break;
		}
	}
	private void requestCheckcode() {
		GetCodeParam param = new GetCodeParam();
		//校验码参数
		String username =DataUtils.getString("key_loginname");
		param.loginname = username;
		try {
			// The device id is an MD5 of the login name between two fixed strings, so the same
			// login always yields the same id in the URL path.
			param.deviceid = Utility.getMd5("vellanex" + username + "columbus");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// 校验码请求的token参数
		String token = DataUtils.getString("key_token");
		// 按钮归零
				isok = false;
				// The login name is URI-encoded before going into the path.
				String url = ServiceMap2.GET_CODE + "/" + Uri.encode(username) + "/" + param.deviceid;
				// Locks the button before sending; the callbacks decide when it unlocks.
				mBtnCheckcode.setClickable(false);
		TaskManager.getInstance().startRequest(this, ServiceMap.GET_CODE, url, param, token, this, false);
	}
	
	// 请求网络结果处理
	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case GET_CODE:
			// On success the button stays unclickable and only the countdown's onFinish unlocks
			// it; on a failed result it unlocks at once.
			isok = true;
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				Toast.makeText(this, "验证码获取成功", Toast.LENGTH_SHORT).show();
				// 开启定时器
				startTimer(true);
			} else {
				Toast.makeText(this, "验证码获取失败", Toast.LENGTH_SHORT).show();
				mBtnCheckcode.setClickable(true);
			}
			break;
		case SET_ZHIFUPASSWORD:
			dismissDialog();
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				Toast.makeText(this, "密码修改成功", Toast.LENGTH_SHORT).show();
				// Closes the screen only after the server reports success.
				this.finish();
			} else {
				Toast.makeText(this, "密码修改失败", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;

		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		switch (serviceMap) {
		case GET_CODE:
			isok = true;
			mBtnCheckcode.setClickable(true);
			break;
		case SET_ZHIFUPASSWORD:
			dismissDialog();
			Toast.makeText(this, "修改密码失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * Created lazily on the first start and reused afterwards.
	 */
	private CountDownTimer mCountdownTimer;

	private void startTimer(boolean isStart) {
		if (mCountdownTimer == null) {
			// Runs for 60 s and ticks every second.
			mCountdownTimer = new CountDownTimer(60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Integer division truncates, so 45500 ms left shows "45s".
					mBtnCheckcode.setText(String.format("%ds", millisUntilFinished / 1000));
				}

				@Override
				public void onFinish() {
					mBtnCheckcode.setClickable(true);
					mBtnCheckcode.setText("获取");
				}
			};
		}

		if (isStart) {
			mCountdownTimer.start();
		} else {
			// Stopping calls onFinish by hand because cancel alone would leave the button locked
			// with the countdown text.
			mCountdownTimer.cancel();
			mCountdownTimer.onFinish();
		}
	}

	private void submitZhiFuPassword() {
		// The UI is locked first, so every early exit below must call dismissDialog to restore it.
		ll_pb.setVisibility(View.VISIBLE);
		mBtnSubmit.setClickable(false);
		mBtnSubmit.setText("正在提交，请稍后...");
		String loginname =  DataUtils.getString("key_loginname");
		String checkcode = mTxtCheckcode.getText().toString();
		String encryptPwd = "";
		try {
			String password = mTxtPwd.getText().toString();
			// Only the hash of the login name and password goes into the URL; the plain password
			// is never sent.
			encryptPwd = VellanexUtils.getMd(loginname, password);
			// Passwords shorter than 6 characters are rejected here, after hashing, and no request
			// is made.
			if (password.length()<6) {
				Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_SHORT).show();
				dismissDialog();
				return;
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// 修改支付密码参数
		String usertoken = DataUtils.getString("key_token");
		// The path is consultant id, then the URI-encoded code, then the hash; the request has no
		// body parameter object.
		String url =ServiceMap2.SET_ZHIFUPASSWORD + "/" + DataUtils.getInt("key_consultantid")+"/"+Uri.encode(checkcode)+"/"+encryptPwd;
		TaskManager.getInstance().startRequest(this, ServiceMap.SET_ZHIFUPASSWORD, url, null, usertoken, this, false);
	}

	/**
	 * Undoes the locking done in submitZhiFuPassword: it hides the progress layout and restores
	 * the submit button's label and clickability.
	 */
	private void dismissDialog() {
		ll_pb.setVisibility(View.GONE);
		mBtnSubmit.setClickable(true);
		mBtnSubmit.setText("修改密码");
	}
}
