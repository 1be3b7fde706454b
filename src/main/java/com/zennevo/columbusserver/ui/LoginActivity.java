/*
 * Login screen that checks the name and password fields are filled in, sends both in a login URL
 * through TaskManager, and acts on the reply. If the reply says the account is authenticated
 * (authenticationstate 1), a second request fetches the profile by id. The profile is saved with
 * the login token and MainActivity opens. Otherwise a browser page for authentication is opened.
 * While a request is pending, the progress bar shows and the submit button is disabled; every
 * reply branch either leaves the screen or restores these. LOGIN replies arriving through the base
 * class's onRequestSuccess are handled the same way as profile replies.
 */
package com.zennevo.columbusserver.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.message.UmengRegistrar;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.bean.request.LoginParam;
import com.zennevo.columbusserver.bean.response.LoginResult;
import com.zennevo.columbusserver.bean.response.LoginStateResponse;
import com.zennevo.columbusserver.task.BaseRequestCallBack2;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.ServiceMap2;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.task.UrlFactory;
import com.zennevo.columbusserver.utils.CheckUtils;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.Image2Base64;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.security.NoSuchAlgorithmException;

/**
 * 登录界面
 */
public class LoginActivity extends BaseFragmentActivity implements View.OnClickListener {
    public static final String TAG = LoginActivity.class.getSimpleName();
    /**
     * These views are not looked up in onCreate, unlike ll_pb and tv_doservice, yet onCreate
     * registers listeners on them, so they must already be set by the time it runs.
     */
    @ViewInject(R.id.login_btn_submit)
    private Button mBtnSubmit;
    @ViewInject(R.id.login_user)
    private EditText mTxtUser;
    @ViewInject(R.id.login_pwd)
    private EditText mTxtPwd;
    @ViewInject(R.id.login_reset_pwd)
    private View mViewResetPwd;
    @ViewInject(R.id.tv_mashangzhuce)
    private View tv_mashangzhuce;
    private LinearLayout ll_pb;
    /**
     * Kept so the anonymous request callbacks can reach the activity, because inside them "this"
     * is the callback object.
     */
    private Context context = this;
    private TextView tv_doservice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the findViewById calls, which return views from this layout.
        setContentView(R.layout.activity_login);
        ll_pb = (LinearLayout) findViewById(R.id.ll_pb);
        tv_doservice = (TextView) findViewById(R.id.tv_doservice);
        tv_doservice.setOnClickListener(this);
        mViewResetPwd.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        tv_mashangzhuce.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 忘记密码
            case R.id.login_reset_pwd:
                pStartActivity(ForgetPasswordActivity.class);
                break;
            // 马上注册
            case R.id.tv_mashangzhuce:
                pStartActivity(RegisterActivity.class);
                break;
            // 登录
            case R.id.login_btn_submit:
                // The && short-circuits, so the password is checked only after the user name
                // passes, and at most one prompt appears per tap.
                if (CheckUtils.checkEditText(mTxtUser, "请输入用户名") && CheckUtils.checkEditText(mTxtPwd, "请输入密码")) {
                    submitLogin();
                }
                break;

            case R.id.tv_doservice:
                pStartActivity(DoServiceActivity.class);
                break;
        }
    }


    @Override
    public void onRequestSuccess(NetworkResponse responseInfo) {
        super.onRequestSuccess(responseInfo);
        switch (responseInfo.serviceMap) {
            // 登录
            case LOGIN:
                // This LOGIN branch compares the result case-insensitively, while the callbacks in
                // submitLogin and getLoginInfo use case-sensitive equals.
                if ("success".equalsIgnoreCase(responseInfo.baseResult.result)) {
                    if (responseInfo.baseResult instanceof LoginResult) {
                        LoginResult loginResult = (LoginResult) responseInfo.baseResult;
                        // A "success" reply still counts as wrong credentials unless it carries
                        // data with an id above zero and a non-empty token.
                        if (loginResult.data != null && loginResult.data.id > 0 && !TextUtils.isEmpty(loginResult.data.token)) {
                            DataUtils.saveUserInfo(loginResult.data.id,
                                    loginResult.data.token,
                                    loginResult.data.username,
                                    loginResult.data.photo,
                                    loginResult.data.score,
                                    loginResult.data.scid,
                                    loginResult.data.cityname,
                                    loginResult.data.servicearea,
                                    loginResult.data.loginname, loginResult.data.qrcodeimg,
                                    loginResult.data.invitecode, loginResult.data.authenticationstate);
                            pStartActivity(MainActivity.class);
                            // Finishing removes the login screen, so Back from MainActivity does
                            // not return here.
                            finish();
                        } else {
                            Toast.makeText(this, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                            ll_pb.setVisibility(View.GONE);
                            mBtnSubmit.setClickable(true);
                            mBtnSubmit.setText("登录");
                        }
                    }
                } else {
                    // Shows the server's own message rather than a fixed text.
                    Toast.makeText(this, responseInfo.baseResult.msg, Toast.LENGTH_SHORT)
                            .show();
                    ll_pb.setVisibility(View.GONE);
                    mBtnSubmit.setClickable(true);
                    mBtnSubmit.setText("登录");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
        // Runs for any failed service, not only LOGIN, and restores the idle button state.
        super.onRequestFailure(error, msg, serviceMap);
        Toast.makeText(this, "登录失败，请检查网络", Toast.LENGTH_SHORT)
                .show();
        ll_pb.setVisibility(View.GONE);
        mBtnSubmit.setClickable(true);
        mBtnSubmit.setText("登录");
    }

    private void submitLogin() {
        // Busy state: each terminal branch below undoes these three settings, except those that
        // finish the activity.
        ll_pb.setVisibility(View.VISIBLE);
        mBtnSubmit.setText("正在登录，请稍后...");
        mBtnSubmit.setClickable(false);
        String name = mTxtUser.getText().toString();
        LoginParam param = new LoginParam();
        param.a_loginname = mTxtUser.getText().toString();
        try {
            // The value sent as the password comes from VellanexUtils.getMd, combining the login
            // name with the typed text. The same value is stored by savePassword and placed in the
            // URL.
            String pwd = VellanexUtils.getMd(name, mTxtPwd.getText().toString());
            // Device registration id from the Umeng push SDK, sent as the last path segment.
            String token = UmengRegistrar.getRegistrationId(this.getBaseContext());
            param.b_pwd = pwd;
            DataUtils.savePassword(param.b_pwd);
            DataUtils.saveLoginName(param.a_loginname);
            param.c_devicetoken = token;


            // Only the name is passed through Uri.encode, so a name "a b" becomes "a%20b". The
            // password value and token are appended unchanged.
            String url = ServiceMap2.LOGIN + "/" + Uri.encode(name) + "/" + pwd + "/" + token;
            TaskManager.getInstance().startRequest(url, null, new BaseRequestCallBack2<LoginStateResponse>(context) {
                @Override
                public void onRequestSuccess(LoginStateResponse responseInfo) {
                    // The case-sensitive "success" check and a non-null data are both needed
                    // before authenticationstate is read.
                    if (responseInfo.result.equals("success") && responseInfo.data != null) {
                        LoginStateResponse.LoginStateData data = responseInfo.data;
                        //判断是否认证
                        if (data.authenticationstate == 1) {
                            //已认证,获取登录信息
                            getLoginInfo(data.id, data.token);
                        } else {
                            //未认证
                            long tis = System.currentTimeMillis();
                            // With id 42 and tis 1000, param is "42;1000". This is encoded by
                            // Image2Base64 and sent as the token query value, and tis is also sent
                            // in plain form.
                            String param = data.id + ";" + tis;
                            String base64String = Image2Base64.getbase64String(param);
                            String URL = UrlFactory.URL_HOST + "/columbus/web-consultant/authandserviceapply/authentication.do?token="
                                    + base64String + "&tis=" + tis;

                            // Implicit VIEW intent: the URL opens in whichever app handles it, and
                            // this activity stays behind.
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            Uri content_url = Uri.parse(URL);
                            intent.setData(content_url);
                            startActivity(intent);

                            // Clearing the busy state lets the user log in again after finishing
                            // authentication on the web page.
                            ll_pb.setVisibility(View.GONE);
                            mBtnSubmit.setClickable(true);
                            mBtnSubmit.setText("登录");

                        }
                    } else {
                        Toast.makeText(context, responseInfo.msg, Toast.LENGTH_SHORT)
                                .show();
                        ll_pb.setVisibility(View.GONE);
                        mBtnSubmit.setClickable(true);
                        mBtnSubmit.setText("登录");
                    }
                }

                @Override
                public void onRequestFailure(HttpException error, String msg) {
                    // This callback shows a timeout message, unlike the "check network" text used
                    // by the other failure handlers.
                    Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
                    ll_pb.setVisibility(View.GONE);
                    mBtnSubmit.setClickable(true);
                    mBtnSubmit.setText("登录");
                }
            }, 1);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    /**
     * The QUERY_INFO URL carries only the id. The token from the login reply is passed in and
     * saved instead of any value in the profile reply, and it is final so the anonymous callback
     * can capture it.
     */
    private void getLoginInfo(int id, final String token) {
        String url = ServiceMap2.QUERY_INFO + "/" + id;
        TaskManager.getInstance().startRequest(url, null, new BaseRequestCallBack2<LoginResult>(context) {
            @Override
            public void onRequestSuccess(LoginResult responseInfo) {
                if (responseInfo.result.equals("success") && responseInfo.data != null) {
                    DataUtils.saveUserInfo(responseInfo.data.id,
                            token,
                            responseInfo.data.username,
                            responseInfo.data.photo,
                            responseInfo.data.score,
                            responseInfo.data.scid,
                            responseInfo.data.cityname,
                            responseInfo.data.servicearea,
                            responseInfo.data.loginname, responseInfo.data.qrcodeimg, responseInfo.data.invitecode, responseInfo.data.authenticationstate);
                    pStartActivity(MainActivity.class);
                    // The qualified LoginActivity.this is needed because a plain finish() here
                    // would be looked up on the callback first.
                    LoginActivity.this.finish();
                } else {
                    // A non-success profile reply is reported with the same wrong-credentials
                    // message as a bad login.
                    Toast.makeText(context, "用户名或密码错误！", Toast.LENGTH_SHORT).show();
                    ll_pb.setVisibility(View.GONE);
                    mBtnSubmit.setClickable(true);
                    mBtnSubmit.setText("登录");
                }
            }

            @Override
            public void onRequestFailure(HttpException error, String msg) {
                Toast.makeText(context, "登录失败，请检查网络", Toast.LENGTH_SHORT)
                        .show();
                ll_pb.setVisibility(View.GONE);
                mBtnSubmit.setClickable(true);
                mBtnSubmit.setText("登录");
            }
        }, 1);
    }
}
