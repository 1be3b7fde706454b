/*
 * Resets a password in two steps: the user enters a login name and requests a verification code,
 * then submits that code with a new password typed twice. onClick runs the field checks and calls
 * requestCheckcode or submitResetPassword. Both send through TaskManager with this activity as the
 * listener, and the replies come back to onRequestSuccess or onRequestFailure, which branch on
 * GET_CODE or UPDATE_PWD. The isok flag and a 60-second countdown keep the code button from
 * sending overlapping requests. dismissDialog restores the submit controls, and a successful reset
 * moves on to LoginActivity.
 */
package com.zennevo.columbusserver.ui;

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
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.CheckUtils;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.Utility;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 忘记密码，重置密码
 */
public class ForgetPasswordActivity extends BaseFragmentActivity implements
		View.OnClickListener {

	@ViewInject(R.id.forget_pwd_user)
	private EditText mTxtUser;

	@ViewInject(R.id.forget_pwd_checkcode)
	private EditText mTxtCheckcode;

	@ViewInject(R.id.forget_pwd_btn_checkcode)
	private Button mBtnCheckcode;

	@ViewInject(R.id.forget_pwd_pwd)
	private EditText mTxtPwd;

	@ViewInject(R.id.forget_pwd_pwd_confirm)
	private EditText mTxtPwdConfirm;

	@ViewInject(R.id.forget_pwd_btn_submit)
	private Button mBtnSubmit;
	@ViewInject(R.id.ll_pb)
	private LinearLayout ll_pb;

	/**
	 * True while no code request is in flight. requestCheckcode clears it, the callbacks set it
	 * back, and onClick checks it before sending.
	 */
	private boolean isok = true;
	/**
	 * Created lazily on the first startTimer call and reused after that.
	 */
	private CountDownTimer mCountdownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		setTitleBar(true, "密码重置", null);

		mBtnCheckcode.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);

		mTxtUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The enabled state follows whether the name field is empty. The countdown instead
				// toggles clickability, which is a separate flag.
				if (s.toString().length() > 0) {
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
			// The name check runs first; a code is requested only when the name is non-empty and
			// no earlier request is pending.
			if (CheckUtils
					.checkEditText(mTxtUser, "请输入用户名")
					&& isok) {
				requestCheckcode();
			}

			break;

		case R.id.forget_pwd_btn_submit:
			// The checks run in order and && stops at the first one that fails. The last check
			// compares the two password fields.
			if (CheckUtils
					.checkEditText(mTxtUser, "请输入用户名")
					&& CheckUtils.checkEditText(mTxtCheckcode,
							"请输入验证码")
					&& CheckUtils.checkEditText(mTxtPwd,
							"请输入密码")
					&& CheckUtils
							.checkEditText(mTxtPwdConfirm,
									"请输入确认密码")
					&& CheckUtils
							.checkEditTextEqual(mTxtPwd, mTxtPwdConfirm,
									"两次密码不相同")) {
				submitResetPassword();
			}

			break;
		default:
			break;
		}
	}

	private void startTimer(boolean isStart) {
		if (mCountdownTimer == null) {
			// Runs 60000 ms with 1000 ms ticks. For example, 59400 ms left shows "59s" because of
			// integer division. onFinish restores the "获取" label and clickability.
			mCountdownTimer = new CountDownTimer(60000, 1000) {

				@Override
				public void onFinish() {
					mBtnCheckcode.setClickable(true);
					mBtnCheckcode.setText("获取");
				}

				@Override
				public void onTick(long millisUntilFinished) {
					mBtnCheckcode.setText(String.format("%ds",
							millisUntilFinished / 1000));
				}
			};
		}

		// Passing false cancels the timer and calls onFinish directly, so the button is restored
		// at once.
		if (isStart) {
			mCountdownTimer.start();
		} else {
			mCountdownTimer.cancel();
			mCountdownTimer.onFinish();
		}
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case GET_CODE:
			isok = true;
			// equalsIgnoreCase also accepts "SUCCESS". On success the button stays unclickable
			// until the countdown ends.
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				Toast.makeText(ForgetPasswordActivity.this,
						"验证码获取成功", Toast.LENGTH_SHORT)
						.show();
				this.startTimer(true);
			} else {
				Toast.makeText(ForgetPasswordActivity.this,
						"验证码获取失败", Toast.LENGTH_SHORT).show();
				// No timer runs after a failed request, so clickability is restored here.
				mBtnCheckcode.setClickable(true);
			}
			break;
		case UPDATE_PWD:
			// The submit controls are restored before the result is examined, whichever way it
			// went.
			dismissDialog();
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				Toast.makeText(ForgetPasswordActivity.this,
						"密码修改成功", Toast.LENGTH_SHORT)
						.show();
				pStartActivity(LoginActivity.class);
				// Finishing this activity means Back does not return to the filled-in form.
				ForgetPasswordActivity.this.finish();
			} else {
				Toast.makeText(ForgetPasswordActivity.this,
						"密码修改失败", Toast.LENGTH_SHORT)
						.show();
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
		// Cleared for every failed request, not only GET_CODE.
		isok = true;
		switch (serviceMap) {
		case GET_CODE:
			Toast.makeText(ForgetPasswordActivity.this,
					"验证码获取失败", Toast.LENGTH_SHORT).show();
			mBtnCheckcode.setClickable(true);
			break;
		case UPDATE_PWD:
			dismissDialog();
			Toast.makeText(ForgetPasswordActivity.this,
					"密码修改失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void requestCheckcode() {
		GetCodeParam param = new GetCodeParam();
		String loginname = mTxtUser.getText().toString();
		param.loginname = loginname;
		try {
			// The MD5 of the login name placed between the fixed prefix "vellanex" and the suffix
			// "columbus", so the same name always gives the same id.
			param.deviceid = Utility.getMd5("vellanex" + loginname + "columbus");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		String token = DataUtils.getString("key_token");
		isok = false;
		// The login name is a path segment, so Uri.encode is applied; for example, "a b" becomes
		// "a%20b".
		String url = ServiceMap2.GET_CODE + "/" + Uri.encode(loginname) + "/"
				+ param.deviceid;
		// The button stays locked until a callback either starts the countdown or restores it.
		mBtnCheckcode.setClickable(false);
		TaskManager.getInstance().startRequest(this, ServiceMap.GET_CODE, url,
				param, token, this, false);
	}

	/**
	 * 密码重置
	 */
	private void submitResetPassword() {
		// The progress bar and the locked submit button are restored by dismissDialog in both
		// UPDATE_PWD callbacks, and when the typed password is too short.
		ll_pb.setVisibility(View.VISIBLE);
		mBtnSubmit.setClickable(false);
		mBtnSubmit.setText("正在提交，请稍后...");
		String name = mTxtUser.getText().toString();
		UpdatePwdParam param = new UpdatePwdParam();
		// The fields become path segments of the request (UrlFactory.genUrl), so the typed texts
		// are encoded.
		param.aloginname = Uri.encode(mTxtUser.getText().toString());
		param.ccode = Uri.encode(mTxtCheckcode.getText().toString());
		try {
			// bpwd is set only to the VellanexUtils.getMd result of the user name and password.
			String mpassword = VellanexUtils.getMd(name, mTxtPwd.getText()
					.toString());
			// The length of the raw typed text is checked here: fewer than 6 characters shows a
			// message and returns before any request is sent.
			if (mTxtPwd.getText().length() < 6) {
				Toast.makeText(ForgetPasswordActivity.this, "密码长度至少6位",
						Toast.LENGTH_SHORT).show();
				dismissDialog();
				return;
			}
			param.bpwd = mpassword;
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// The token is read through DataUtils under "key_token", the same key the code request
		// uses.
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, ServiceMap.UPDATE_PWD,
				param, token, this);
	}

	private void dismissDialog() {
		// Hides the progress bar, unlocks submit and restores its label, undoing the three changes
		// made at the start of submitResetPassword.
		ll_pb.setVisibility(View.GONE);
		mBtnSubmit.setClickable(true);
		mBtnSubmit.setText("修改密码");
	}
}
