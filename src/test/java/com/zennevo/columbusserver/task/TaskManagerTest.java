package com.zennevo.columbusserver.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lidroid.xutils.exception.HttpException;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.bean.request.TaskOfflineListParam;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.bean.response.Response3;
import com.zennevo.columbusserver.bean.response.TaskListResult;
import com.zennevo.columbusserver.ui.LoginActivity;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** TaskManager's request forms reaching the backend replacement through the xUtils replacement, and their parsing. */
public class TaskManagerTest extends JobTestBase {
    /** Held here: BaseRequestCallBack keeps its listener only weakly. */
    private IRequestCallBack listener;

    /** Logs in through the GET form with BaseRequestCallBack2. */
    private static Response3 logIn(String name) throws Exception {
        final Response3[] reply = new Response3[1];
        String url = ServiceMap2.LOGIN + "/" + name + "/" + VellanexUtils.getMd(name, "123456") + "/device1";
        TaskManager.getInstance().startRequest(url, null, new BaseRequestCallBack2<Response3>(Robolectric.buildActivity(Activity.class).setup().get()) {
            public void onRequestSuccess(Response3 result) {
                reply[0] = result;
            }

            public void onRequestFailure(HttpException error, String msg) {
                fail(msg);
            }
        }, 1);
        idleUntil("the login reply", new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    @Test
    public void loginReplyIsParsedIntoItsBean() throws Exception {
        Response3 reply = logIn("13800000001");
        assertEquals("success", reply.result);
        assertEquals(1, reply.data.id);
        assertEquals(1, reply.data.authenticationstate);
        assertEquals(server.state().consultantByLogin("13800000001").get("token").getAsString(), reply.data.token);
    }

    @Test
    public void lostSessionOpensTheLoginScreenAndClearsStoredData() throws Exception {
        Response3 first = logIn("13800000001");
        DataUtils.saveUserInfo(first.data.id, first.data.token, "王丽", null, 4.5f, 3101, "上海市", null, "13800000001", null,
                "INV0001", 1);
        logIn("13800000001"); // signed in again elsewhere: the stored token no longer matches
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] parsed = {false};
        TaskManager.getInstance().startRequest(ServiceMap2.SERVICE_TIME, null, new BaseRequestCallBack2<Response>(screen) {
            public void onRequestSuccess(Response result) {
                parsed[0] = true;
            }

            public void onRequestFailure(HttpException error, String msg) {
                fail(msg);
            }
        }, 1);
        idleUntil("the login screen", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(screen).peekNextStartedActivity() != null;
            }
        });
        Intent login = shadowOf(screen).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertFalse(parsed[0]);
        assertEquals("", DataUtils.getString("key_token"));
        assertEquals(0, DataUtils.getInt("key_consultantid"));
    }

    @Test
    public void pathBuiltFromAParamReachesTheServerAndParsesAsTheServiceMapSays() throws Exception {
        Response3 me = logIn("13800000001");
        TaskOfflineListParam param = new TaskOfflineListParam();
        param.aconsultantid = me.data.id;
        param.bquerystate = 2; // finished
        param.cpagenum = 1;
        param.dpagesize = 20;
        final NetworkResponse[] reply = new NetworkResponse[1];
        listener = new IRequestCallBack() {
            public void onRequestStart() {
            }

            public void onRequestCancelled() {
            }

            public void onRequestLoading(long total, long current, boolean isUploading) {
            }

            public void onRequestSuccess(NetworkResponse response) {
                reply[0] = response;
            }

            public void onRequestFailure(HttpException error, String msg, ServiceMap serviceMap) {
                fail(msg);
            }
        };
        TaskManager.getInstance().startRequest(Robolectric.buildActivity(Activity.class).setup().get(), ServiceMap.TASK_LIST, param,
                me.data.token, listener);
        idleUntil("the task list", new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        assertEquals(ServiceMap.TASK_LIST, reply[0].serviceMap);
        List<String> orders = new ArrayList<String>();
        for (TaskListResult.TaskListResultData row : ((TaskListResult) reply[0].baseResult).data) {
            assertEquals(3, row.orderstate);
            orders.add(row.ordernum);
        }
        assertTrue(orders.toString(), orders.contains("S20240004") && orders.contains("S20240005"));
    }
}
