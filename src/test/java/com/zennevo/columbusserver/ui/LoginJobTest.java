package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.utils.DataUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Start, log in and auto-login through the real screens against the backend replacement. */
public class LoginJobTest extends JobTestBase {

    private static LoginActivity startToLogin() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertTrue(welcome.findViewById(android.R.id.content).isShown());
        return next(welcome, LoginActivity.class);
    }

    @Test
    public void logInReachesTheMainScreenWithItsFourTabs() throws Exception {
        LoginActivity login = startToLogin();
        logIn(login, "13800000001", "123456");
        MainActivity main = next(login, MainActivity.class);
        assertTrue(visibleTexts(main).containsAll(java.util.Arrays.asList("任务", "消息", "财务", "管理")));
        assertEquals("13800000001", DataUtils.getString("key_loginname"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        final LoginActivity login = startToLogin();
        logIn(login, "13800000001", "wrong");
        idleUntil("the server's reply", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void emptyLoginNameShowsThePromptAndSendsNothing() throws Exception {
        LoginActivity login = startToLogin();
        logIn(login, "", "123456");
        assertEquals("请输入用户名", ((EditText) login.findViewById(R.id.login_user)).getError().toString());
        assertEquals("登录", ((Button) login.findViewById(R.id.login_btn_submit)).getText().toString());
        assertEquals("", DataUtils.getString("key_password"));
    }

    @Test
    public void storedLoginSignsInAgainWithoutTheLoginScreen() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        shadowOf(main).clearNextStartedActivities();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(again, MainActivity.class);
    }
}
