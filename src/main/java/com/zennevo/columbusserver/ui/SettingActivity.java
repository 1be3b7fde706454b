/*
 * Shows the consultant's settings screen: a header filled from values cached in DataUtils (photo,
 * name, invite code, score), plus rows that open other screens or send version-check and logout
 * requests. Both requests go through TaskManager with the stored token and this activity as the
 * callback, so their replies arrive in onRequestSuccess or onRequestFailure. Those methods switch
 * on the ServiceMap to tell the replies apart. The version row shows a progress bar and tip text,
 * which the reply then hides or rewords, and a successful logout clears stored data and returns to
 * the login screen.
 */
package com.zennevo.columbusserver.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.makeramen.RoundedImageView;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.VellanexApp;
import com.zennevo.columbusserver.bean.request.LogoutParam;
import com.zennevo.columbusserver.bean.request.UpdateVersionParam;
import com.zennevo.columbusserver.bean.response.UpdateVersionResult;
import com.zennevo.columbusserver.task.ImageTaskManager;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

/**
 * 我的设置
 */
public class SettingActivity extends BaseFragmentActivity implements View.OnClickListener {

	@ViewInject(R.id.setting_title_left_area)
	private View backView;
	@ViewInject(R.id.setting_modify_pwd)
	private View mViewResetPwd;
	@ViewInject(R.id.setting_update_ver)
	private View mViewUpdateVer;
	@ViewInject(R.id.setting_about)
	private View mViewAbout;
	@ViewInject(R.id.setting_logout)
	private View mViewLogout;
	@ViewInject(R.id.setting_zhifumima)
	private View setting_zhifumima;
	@ViewInject(R.id.setting_txt_version)
	private TextView mTxtVersion;
	@ViewInject(R.id.setting_erweima)
	private View setting_erweima;
	@ViewInject(R.id.setting_progress_version)
	private ProgressBar mProgressVersion;
	@ViewInject(R.id.setting_progress_tip)
	private TextView mTxtTip;


	@ViewInject(R.id.setting_icon_user)
	private RoundedImageView imgUser;

	@ViewInject(R.id.setting_txt_user)
	private TextView txtUser;
	@ViewInject(R.id.setting_star_columbus)
	private RatingBar starView;
	@ViewInject(R.id.tv_yaoqingma)
	private TextView tv_yaoqingma;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setTitleBar(true, "我的设置", null);
		hiddenTitlebar();

		String photoUrl = DataUtils.getString("key_photo");
		// The icon is only requested when a photo URL is stored; otherwise the view keeps the
		// image set by the layout.
		if (!TextUtils.isEmpty(photoUrl)) {
			ImageTaskManager.displayIcon(this, imgUser, photoUrl, R.drawable.icon_user_default);
		}
        txtUser.setText(VellanexUtils.null2String(DataUtils.getString("key_username")));

	tv_yaoqingma.setText(DataUtils.getString("key_invitecode"));
		starView.setRating(DataUtils.getFloat("key_score"));




		// Every clickable row is routed to onClick, which switches on the view id, so a new row
		// needs both a listener here and a case there.
		backView.setOnClickListener(this);
		mViewResetPwd.setOnClickListener(this);
		mViewUpdateVer.setOnClickListener(this);
		mViewLogout.setOnClickListener(this);
		mViewAbout.setOnClickListener(this);
		setting_erweima.setOnClickListener(this);
		setting_zhifumima.setOnClickListener(this);

		// The label shows the version name, while the update check in onRequestSuccess compares
		// the version code.
		mTxtVersion.setText(VellanexUtils.getPackageVersionName(getBaseContext()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting_title_left_area:
				finish();
				break;
			case R.id.setting_modify_pwd:
				pStartActivity(ResetPasswordActivity.class);
				break;
			case R.id.setting_zhifumima:
				//支付密码
				pStartActivity(SetZhiFuPasswordActivity.class);
				break;
			case R.id.setting_update_ver:
				// The spinner and the "正在更新" tip are shown as soon as the request starts; they
				// stay up until a callback handles UPDATE_VERSION.
				UpdateVersionParam versionParam = new UpdateVersionParam();
				versionParam.type = 2;
				String token = DataUtils.getString("key_token");
				TaskManager.getInstance().startRequest(this, ServiceMap.UPDATE_VERSION, versionParam, token, this);
				mProgressVersion.setVisibility(View.VISIBLE);
				mTxtTip.setVisibility(View.VISIBLE);
				mTxtTip.setText("正在更新");
				break;

			case R.id.setting_erweima:
				pStartActivity(QRCodeActivity.class);
				break;
			case R.id.setting_about:
				pStartActivity(AboutActivity.class);
				break;
			case R.id.setting_logout:
				LogoutParam logoutParam = new LogoutParam();

				// The stored consultant id and token are sent as they are; nothing local is
				// cleared until the server answers success.
				logoutParam.consultantid=DataUtils.getInt("key_consultantid");
				String logoutToken=DataUtils.getString("key_token");
                //带头信息的服务请求
				TaskManager.getInstance().startRequest(this, ServiceMap.LOGOUT, logoutParam,logoutToken, this);


				break;
			default:
				break;
		}
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		super.onRequestSuccess(responseInfo);
		// Both requests share this callback, so the ServiceMap carried by the response chooses the
		// branch.
		switch (responseInfo.serviceMap) {
			case UPDATE_VERSION:

				// Any result other than "success" ends here with the error tip, before the body is
				// cast.
				if (!"success".equals(responseInfo.baseResult.result)) {
					mProgressVersion.setVisibility(View.GONE);
					mTxtTip.setVisibility(View.VISIBLE);
					mTxtTip.setText("亲，出错啦!");
					return;
				}


				// The body is read only when it is an UpdateVersionResult; any other type falls
				// through with the spinner still showing.
				if (responseInfo.baseResult instanceof UpdateVersionResult) {
					UpdateVersionResult versionResult = (UpdateVersionResult) responseInfo.baseResult;
					// A missing data block or an empty appurl counts as an error, because the
					// update dialog needs that URL.
					if (versionResult.data == null || TextUtils.isEmpty(versionResult.data.appurl)) {
						mProgressVersion.setVisibility(View.GONE);
						mTxtVersion.setVisibility(View.VISIBLE);
						mTxtTip.setText("亲，出错啦!");
						return;
					}
					// Only equality counts as up to date. With installed code 5 and server version
					// 5 the tip says latest; with server version 6, or even 4, the dialog opens
					// with appurl.
					if (VellanexUtils.getPackageVersionCode(this) == versionResult.data.version) {
						//已经是最新版本
						mProgressVersion.setVisibility(View.GONE);
						mTxtTip.setVisibility(View.VISIBLE);
						mTxtTip.setText("亲，已是最新版本!");
						return;
					}else{
						mProgressVersion.setVisibility(View.GONE);
						mTxtTip.setVisibility(View.GONE);
						VellanexUtils.showUpdateVersionDialog(this, versionResult.data.appurl);
					}
				}
				break;
			case LOGOUT:
				//退出登录



				if ("success".equals(responseInfo.baseResult.result)) {
					VellanexApp.exit();
					DataUtils.removeAll();
					pStartActivity(LoginActivity.class);
					// The sign-out flag is written after removeAll, so it is not wiped along with
					// the rest of the stored data.
					DataUtils.saveIfSignout("ifsignout", false);
					finish();

				} else {
					Toast.makeText(this, "退出登录失败", Toast.LENGTH_SHORT).show();
				}
				break;

		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
		super.onRequestFailure(error, msg, serviceMap);
		// The toast appears for every failed request. Only UPDATE_VERSION also resets its progress
		// bar and tip; a failed logout leaves the screen as it was.
		Toast.makeText(this, "网络或服务器错误", Toast.LENGTH_SHORT).show();
		switch (serviceMap) {
			case UPDATE_VERSION:
				mProgressVersion.setVisibility(View.GONE);
				mTxtVersion.setVisibility(View.VISIBLE);
				mTxtTip.setText("亲，出错啦!");
				break;
		}
	}

}
