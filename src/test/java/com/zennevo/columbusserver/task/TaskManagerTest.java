/*
 * Drives TaskManager against the test server to check what happens when a request goes out with a
 * token the server no longer accepts. logIn sends the GET login request through a
 * BaseRequestCallBack2 and idles until the reply arrives. The test logs in twice, so the token
 * saved from the first reply is stale when the service-time request is sent. It then expects the
 * callback's screen to start LoginActivity, onRequestSuccess never to run, and the stored token
 * and consultant id to be cleared.
 */
package com.zennevo.columbusserver.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.lidroid.xutils.exception.HttpException;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.bean.response.Response;
import com.zennevo.columbusserver.bean.response.LoginStateResponse;
import com.zennevo.columbusserver.ui.LoginActivity;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** TaskManager's lost-session path: a reply of "failed" to a stored token. */
public class TaskManagerTest extends JobTestBase {
    /** Logs in through the GET form with BaseRequestCallBack2. */
    private static LoginStateResponse logIn(String name) throws Exception {
        // A one-element array lets the anonymous callback hand its result back to this method,
        // because captured locals must be final.
        final LoginStateResponse[] reply = new LoginStateResponse[1];
        // The path carries the name, the getMd value of the name with the fixed password, and a
        // device id, joined by slashes.
        String url = ServiceMap2.LOGIN + "/" + name + "/" + VellanexUtils.getMd(name, "123456") + "/device1";
        TaskManager.getInstance().startRequest(url, null, new BaseRequestCallBack2<LoginStateResponse>(Robolectric.buildActivity(Activity.class).setup().get()) {
            public void onRequestSuccess(LoginStateResponse result) {
                reply[0] = result;
            }

            public void onRequestFailure(HttpException error, String msg) {
                fail(msg);
            }
        }, 1);
        // Waits only for a reply; a failed request has already ended the test through fail(msg).
        idleUntil("the login reply", new Callable<Boolean>() {
            public Boolean call() {
                return reply[0] != null;
            }
        });
        return reply[0];
    }

    @Test
    public void lostSessionOpensTheLoginScreenAndClearsStoredData() throws Exception {
        LoginStateResponse first = logIn("13800000001");
        DataUtils.saveUserInfo(first.data.id, first.data.token, "王丽", null, 4.5f, 3101, "上海市", null, "13800000001", null,
                "INV0001", 1);
        logIn("13800000001"); // signed in again elsewhere: the stored token no longer matches
        final Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        final boolean[] parsed = {false};
        // Sent with the stale token; the checks below expect the failed reply to go to the login
        // screen instead of either callback method.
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
        // An empty token and a zero consultant id show the user data saved through DataUtils was
        // wiped.
        assertEquals("", DataUtils.getString("key_token"));
        assertEquals(0, DataUtils.getInt("key_consultantid"));
    }
}
