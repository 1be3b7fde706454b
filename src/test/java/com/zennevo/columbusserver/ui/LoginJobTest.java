/*
 * Runs the login flows through the real welcome, login and main screens against the in-process
 * server: a manual login, a wrong password, an empty name, a name with a space, and auto-login
 * from stored credentials with its failure cases. Each test reaches its expected screen through
 * the inherited next helper, and data added to the server is removed again in a finally block.
 */
package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Start, log in and auto-login through the real screens against the backend replacement. */
public class LoginJobTest extends JobTestBase {

    private static LoginActivity startToLogin() throws Exception {
        // The welcome screen must show its content before it moves on to login.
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
        // A successful login stores the login name.
        assertEquals("13800000001", DataUtils.getString("key_loginname"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        final LoginActivity login = startToLogin();
        logIn(login, "13800000001", "wrong");
        // The server refuses the wrong password, so the test waits for its toast rather than
        // checking at once.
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
        // The empty name is caught on the field itself, and the stored password stays empty
        // because no login went through.
        assertEquals("请输入用户名", ((EditText) login.findViewById(R.id.login_user)).getError().toString());
        assertEquals("登录", ((Button) login.findViewById(R.id.login_btn_submit)).getText().toString());
        assertEquals("", DataUtils.getString("key_password"));
    }

    @Test
    public void storedLoginSignsInAgainWithoutTheLoginScreen() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        // Robolectric keeps one queue of started activities for the whole application, so clearing
        // it here leaves the main screen's earlier starts out of the next check.
        shadowOf(main).clearNextStartedActivities();
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next(again, MainActivity.class);
    }

    @Test
    public void aLoginNameWithASpaceLogsInAndSignsInAgainAtStart() throws Exception {
        // test data: a consultant whose login name is a name with a space
        JsonObject me = server.state().consultant(3).deepCopy();
        // Works on a copy, so the shared consultant 3 stays unchanged; the copy gets the hash for
        // the spaced name and no token.
        me.addProperty("id", 41);
        me.addProperty("loginname", "li ming");
        me.addProperty("pwd", VellanexUtils.getMd("li ming", "123456"));
        me.add("token", null);
        // The server reads its state from its own thread, so changes are made under its lock and
        // undone in finally for the tests that follow.
        synchronized (server) {
            server.state().consultants.add(me);
        }
        try {
            MainActivity main = logIn("li ming", "123456");
            shadowOf(main).clearNextStartedActivities();
            next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), MainActivity.class);
        } finally {
            synchronized (server) {
                server.state().consultants.remove(me);
            }
        }
    }

    @Test
    public void autoLoginThatFailsOrIsRefusedOpensTheLoginScreen() throws Exception {
        MainActivity main = logIn("13800000001", "123456");
        shadowOf(main).clearNextStartedActivities();
        // With the network down the auto-login cannot reach the server, and the welcome screen
        // falls back to login.
        networkDown(true);
        try {
            next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        } finally {
            networkDown(false);
        }
        // the password was changed on another device: the stored hash is refused
        DataUtils.savePassword(VellanexUtils.getMd("13800000001", "654321"));
        next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
    }
}
