/*
 * Changes the consultant's password. onClick checks the three fields, then submitPwd passes the
 * old and new passwords through getMd and sends RESET_PWD. The response handlers re-enable the
 * button, and on success they save the new value for later login and close the screen.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.ResetPwdParam;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.CheckUtils;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 修改密码：原密码、新密码、确认密码
 */
public class ResetPasswordActivity extends BaseFragmentActivity {

	@ViewInject(R.id.reset_pwd_old)
	private EditText mTxtOldPwd;

	@ViewInject(R.id.reset_pwd_new)
	private EditText mTxtNewPwd;

	@ViewInject(R.id.reset_pwd_confirm)
	private EditText mTxtPwdConfirm;

	@ViewInject(R.id.reset_pwd_btn_submit)
	private Button mBtnSubmit;

	/**
	 * 新密码的摘要，修改成功后保存，供自动登录使用
	 */
	private String mNewPwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		setTitleBar(true, "修改密码", null);

		mBtnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.reset_pwd_btn_submit:
			// The checks run left to right and stop at the first failure, so only one message
			// shows. The length rule runs only after both new entries match.
			if (CheckUtils.checkEditText(mTxtOldPwd, "请输入原密码")
					&& CheckUtils.checkEditText(mTxtNewPwd, "请输入新密码")
					&& CheckUtils.checkEditText(mTxtPwdConfirm, "请输入确认密码")
					&& CheckUtils.checkEditTextEqual(mTxtNewPwd, mTxtPwdConfirm,
							"两次密码不相同")) {
				// The length is counted on the text as typed, without trimming.
				if (mTxtNewPwd.getText().length() < 6) {
					Toast.makeText(this, "密码长度至少6位", Toast.LENGTH_SHORT).show();
					return;
				}
				submitPwd();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 提交修改密码，密码与登录时一样以 getMd(登录名, 密码) 发送
	 */
	private void submitPwd() {
		String loginname = DataUtils.getString("key_loginname");
		ResetPwdParam param = new ResetPwdParam();
		param.aconsultantid = String.valueOf(DataUtils.getInt("key_consultantid"));
		try {
			// Both values are made with the stored login name, the same way the login does.
			param.boldpwd = VellanexUtils.getMd(loginname, mTxtOldPwd.getText().toString());
			param.cnewpwd = VellanexUtils.getMd(loginname, mTxtNewPwd.getText().toString());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			// If the value cannot be made, nothing is sent and the button stays enabled.
			return;
		}
		// Kept until the response, because only a successful change may overwrite the saved
		// password.
		mNewPwd = param.cnewpwd;
		// Disabled while the request is pending to stop repeat submissions. resetButton undoes
		// this on every response and on network failure.
		mBtnSubmit.setClickable(false);
		mBtnSubmit.setText("正在提交，请稍后...");
		String token = DataUtils.getString("key_token");
		TaskManager.getInstance().startRequest(this, ServiceMap.RESET_PWD,
				param, token, this);
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		switch (responseInfo.serviceMap) {
		case RESET_PWD:
			resetButton();
			String msg = responseInfo.baseResult.msg;
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				// 自动登录用保存的密码摘要，改为新密码的
				DataUtils.savePassword(mNewPwd);
				Toast.makeText(this, TextUtils.isEmpty(msg) ? "密码修改成功" : msg,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(this, TextUtils.isEmpty(msg) ? "密码修改失败" : msg,
						Toast.LENGTH_SHORT).show();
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
		if (serviceMap == ServiceMap.RESET_PWD) {
			resetButton();
			Toast.makeText(this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
		}
	}

	private void resetButton() {
		mBtnSubmit.setClickable(true);
		mBtnSubmit.setText("修改密码");
	}
}
