/*
 * Main screen that hosts four tabs and keeps their red-dot badges and the app version check up to
 * date. On creation it builds the tabs, asks the server for version data and subscribes to the
 * shared RedPointObservable. Each resume requests fresh badge flags and may open
 * SetHeaderActivity. Server replies come back through onRequestSuccess and observable pushes come
 * through update; both feed updateRedPoint. Back press closes the screen and, after a short delay,
 * drops all badge observers and ends the process.
 */
package com.zennevo.columbusserver.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.VellanexApp;
import com.zennevo.columbusserver.bean.request.RedPointParam;
import com.zennevo.columbusserver.bean.request.UpdateVersionParam;
import com.zennevo.columbusserver.bean.response.RedPointResult;
import com.zennevo.columbusserver.bean.response.UpdateVersionResult;
import com.zennevo.columbusserver.fragment.FinanceFragment;
import com.zennevo.columbusserver.fragment.ManageFragment;
import com.zennevo.columbusserver.fragment.MsgFragment;
import com.zennevo.columbusserver.fragment.TaskFragment;
import com.zennevo.columbusserver.observable.RedPointObservable;
import com.zennevo.columbusserver.task.NetworkResponse;
import com.zennevo.columbusserver.task.ServiceMap;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import java.util.Observable;
import java.util.Observer;

public class MainActivity extends BaseTabFragmentActivity implements Observer {
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Marks the SetHeaderActivity launch, so onActivityResult can tell its result apart from
     * others.
     */
    private int agreementRequestCode = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Tabs are added in the order task, message, finance, manage.
        addTab(getString(R.string.main_task_tag), getString(R.string.main_task), R.drawable.selector_tab_task, R.id.main_task, TaskFragment.class, null);
        addTab(getString(R.string.main_msg_tag), getString(R.string.main_msg), R.drawable.selector_tab_msg, R.id.main_msg, MsgFragment.class, null);
        addTab(getString(R.string.main_finance_tag), getString(R.string.main_finance), R.drawable.selector_tab_finance, R.id.main_finance, FinanceFragment.class, null);
        addTab(getString(R.string.main_manage_tag), getString(R.string.main_manage), R.drawable.selector_tab_manage, R.id.main_manage, ManageFragment.class, null);

        // 升级版本
        String token = DataUtils.getString("key_token");
        UpdateVersionParam param = new UpdateVersionParam();
        param.type = 2;
        // The activity itself is passed as the callback, so the reply arrives in onRequestSuccess
        // under UPDATE_VERSION.
        TaskManager.getInstance().startRequest(this, ServiceMap.UPDATE_VERSION, param, token, this);
        //监听小红点
        RedPointObservable.getInstance().addObserver(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Badges are requested on every resume, so they refresh whenever the user comes back to
        // this screen.
        requestRedPoint();
        // When the stored flag is false, SetHeaderActivity is opened for a result. Because this
        // check runs on every resume, returning without closing this screen opens it again unless
        // the flag has been changed in the meantime.
        if (!DataUtils.getIfSignout("ifsignout")) {
            Intent intent = new Intent(MainActivity.this, SetHeaderActivity.class);
            startActivityForResult(intent, agreementRequestCode);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that carries an Intent counts. The result code is not checked, so any
        // returned data under this request code closes the main screen.
        if (data != null) {
            if (requestCode == agreementRequestCode) {
                finish();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onBackPressed() {
        // The screen is finished first. After 500 ms every observer of the shared observable is
        // removed, not just this activity, and then the process is stopped.
        finish();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                //退出观察者
                RedPointObservable.getInstance().deleteObservers();
                VellanexApp.exit();
                System.exit(0);
            }
        }, 500);
    }

    @Override
    public void onRequestSuccess(NetworkResponse responseInfo) {
        super.onRequestSuccess(responseInfo);

        // Replies whose result is not "success" are ignored for both services.
        if ("success".equals(responseInfo.baseResult.result)) {
            switch (responseInfo.serviceMap) {
                case RED_POINT:
                    // The type check skips a reply whose result object does not match the service.
                    if (responseInfo.baseResult instanceof RedPointResult) {
                        RedPointResult redResult = (RedPointResult) responseInfo.baseResult;
                        if (redResult.data != null) {
                            updateRedPoint(redResult.data);
                        }
                    }
                    break;
                case UPDATE_VERSION:
                    if (responseInfo.baseResult instanceof UpdateVersionResult) {
                        UpdateVersionResult versionResult = (UpdateVersionResult) responseInfo.baseResult;
                        if (versionResult.data != null && !TextUtils.isEmpty(versionResult.data.appurl)) {
                            // The dialog appears only when the server version is strictly higher
                            // than the installed one. For example, installed 5 and server 6 shows
                            // it, while 6 and 6 does not.
                            if (VellanexUtils.getPackageVersionCode(this) < versionResult.data.version) {
                                VellanexUtils.showUpdateVersionDialog(this, versionResult.data.appurl);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void update(Observable observable, Object arg) {
        if (arg != null) {
            // Pushes carrying anything other than badge data are ignored.
            if (arg instanceof RedPointResult.RedPointResultData) {
                updateRedPoint((RedPointResult.RedPointResultData) arg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here stops the shared observable from calling into a destroyed activity.
        RedPointObservable.getInstance().deleteObserver(this);
    }

    /**
     * 请求小红点
     */
    private void requestRedPoint() {
        RedPointParam redParam = new RedPointParam();
        // The consultant id and the token both come from stored data.
        redParam.consultantid = DataUtils.getInt("key_consultantid");
        String token = DataUtils.getString("key_token");
        TaskManager.getInstance().startRequest(this, ServiceMap.RED_POINT, redParam, token, this);
    }

    /**
     * 更新小红点
     */
    private void updateRedPoint(RedPointResult.RedPointResultData data) {
        // A flag lights a badge only when it equals 1, and any other value clears it. The message
        // badge is lit if either flag is 1, for example customermsg 0 with warnmsg 1.
        if (data.customermsg == 1 || data.warnmsg == 1) {
            updateTab(1, R.id.main_msg, true);
        } else {
            updateTab(1, R.id.main_msg, false);
        }
        if (data.newfirstmsg == 1) {
            // newfirstmsg drives the main_grab badge, which is passed with the same index, 1, as
            // the message badge.
            updateTab(1, R.id.main_grab, true);
        } else {
            updateTab(1, R.id.main_grab, false);
        }
        if (data.onlinemsg == 1) {
            // onlinemsg drives the task tab badge at index 0.
            updateTab(0, R.id.main_task, true);
        } else {
            updateTab(0, R.id.main_task, false);
        }
    }


}
