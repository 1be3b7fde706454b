/*
 * Splash screen that enables push, waits one second, then either opens the login screen or
 * silently logs in again with stored credentials. Auto-login sends the stored login name, password
 * and push registration id to the login service. If the account's authentication state is 1, it
 * fetches the user's profile by id and saves it with the token from the login reply before opening
 * the main screen. Most other outcomes open the login screen. The activity-level success handler
 * treats a LOGIN response the same way, saving its data and opening the main screen.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.response.LoginResult;
import com.zennevo.columbusserver.bean.response.LoginStateResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;

/**
 * 
 * @ClassName: WelcomeActivity
 * @Description: 启动页
 */
public class WelcomeActivity extends BaseFragmentActivity {

	private Context context = this;
	/**
	 * Delay in milliseconds before the routing decision runs.
	 */
	private static final int SPLASH_TIME = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
			
		PushAgent mPushAgent = PushAgent.getInstance(getBaseContext());
		mPushAgent.enable();
		// The Handler is created in onCreate, so run() executes on the main thread once,
		// SPLASH_TIME ms later, where it can start activities and call finish().
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Only users marked as logged in reach autoLogin, which reads the stored login
				// name and password.
				if (DataUtils.isUserLogined()) {
					// 自动登陆与用户信息同步
					autoLogin();

				} else {
					pStartActivity(LoginActivity.class);
					finish();
				}
			}
		}, SPLASH_TIME);
	}
	
	private void autoLogin(){
		String loginname =DataUtils.getString("key_loginname");
		String pwd =DataUtils.getString("key_password");
		String token = UmengRegistrar.getRegistrationId(getBaseContext());
		
		// Only the login name is URI-encoded. For example, "a b" becomes "a%20b", giving LOGIN +
		// "/a%20b/" + pwd + "/" + token.
		String url = ServiceMap2.LOGIN+"/"+Uri.encode(loginname)+"/"+pwd+"/"+token;
		TaskManager.getInstance().startRequest(url, null,
				new BaseRequestCallBack2<LoginStateResponse>(context) {
					@Override
					public void onRequestSuccess(LoginStateResponse responseInfo) {
						
						// This comparison is case-sensitive, unlike the equalsIgnoreCase check in
						// the activity-level handler.
						if (responseInfo.result.equals("success")) {
							
							if (responseInfo.data!=null) {
								
								LoginStateResponse.LoginStateData data = responseInfo.data;
								
								//如果状态是1可登录
								if (data.authenticationstate==1) {
										// The token from this login reply is passed on, so
										// getLoginInfo saves it instead of any token in the
										// profile reply.
										getLoginInfo(data.id,data.token);
								}else {
									pStartActivity(LoginActivity.class);
								}
								
							}else {
								pStartActivity(LoginActivity.class);
								finish();
							}
						}else {
							pStartActivity(LoginActivity.class);
							finish();
						}

					}

					@Override
					public void onRequestFailure(HttpException error, String msg) {
						// Every request failure shows the same timeout message, whatever the
						// cause.
						Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
						pStartActivity(LoginActivity.class);
						finish();
					}
				}, 1);
	
	}

	@Override
	public void onRequestSuccess(NetworkResponse responseInfo) {
		// Only LOGIN responses are handled; other services fall through to default and do nothing.
		switch (responseInfo.serviceMap) {
		case LOGIN:
			if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
				// 解析登陆之后的数据，保存数据并且启动到主页面
				if (responseInfo.baseResult instanceof LoginResult) {
					LoginResult loginResult = (LoginResult) responseInfo.baseResult;
					// Saving needs all three conditions. For example, id 0 or an empty token leads
					// to the login screen with a failure toast.
					if (loginResult.data != null && loginResult.data.id > 0 && !TextUtils.isEmpty(loginResult.data.token)) {
						DataUtils.saveUserInfo(loginResult.data.id,loginResult.data.token,loginResult.data.username,loginResult.data.photo,
								loginResult.data.score,loginResult.data.scid,loginResult.data.cityname,loginResult.data.servicearea,
								loginResult.data.loginname,loginResult.data.qrcodeimg,loginResult.data.invitecode,loginResult.data.authenticationstate);
						pStartActivity(MainActivity.class);
						finish();
					} else {// 登陆失败，返回登陆界面，提示重新登陆
						pStartActivity(LoginActivity.class);
						Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
			} else {
				Toast.makeText(this, "登录失败", Toast.LENGTH_SHORT).show();
				pStartActivity(LoginActivity.class);
				finish();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onRequestFailure(HttpException error, String msg,
			ServiceMap serviceMap) {
		// A failure for any service opens the login screen; this activity is not finished.
		pStartActivity(LoginActivity.class);
	}
	
	/**
	 * 
	 * @Title: getLoginInfo
	 * @Description: 登陆信息
	 * @return void
	 */
	private void getLoginInfo(int id,final String token) {

		// For example, id 42 gives QUERY_INFO + "/42".
		String url = ServiceMap2.QUERY_INFO + "/" + id ;
		TaskManager.getInstance().startRequest(url, null,
				new BaseRequestCallBack2<LoginResult>(context) {
					@Override
					public void onRequestSuccess(LoginResult responseInfo) {
						if (responseInfo.result.equals("success")) {
							if (responseInfo.data!=null) {
								// The token argument comes from the earlier login reply, not from
								// responseInfo.data.
								DataUtils.saveUserInfo(responseInfo.data.id,token,responseInfo.data.username,
										responseInfo.data.photo,responseInfo.data.score,responseInfo.data.scid,
										responseInfo.data.cityname,responseInfo.data.servicearea,responseInfo.data.loginname,
										responseInfo.data.qrcodeimg,responseInfo.data.invitecode,responseInfo.data.authenticationstate);
								
								pStartActivity(MainActivity.class);
								finish();
							}else {
								pStartActivity(LoginActivity.class);
								finish();
							}
						
						}else{
							pStartActivity(LoginActivity.class);
							finish();
						}

					}

					@Override
					public void onRequestFailure(HttpException error, String msg) {
			
						// The login screen is opened, but this activity is not finished here.
						pStartActivity(LoginActivity.class);
						
						
					}
				}, 1);

	}
	

}
