package com.zennevo.columbusserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.task.UrlFactory;
import com.zennevo.columbusserver.ui.LoginActivity;
import com.zennevo.columbusserver.ui.MainActivity;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.view.MyECGDataView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

/** Starts the backend replacement once and points the app's hosts at it; helpers to drive real screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected static BackendServer server;

    /**
     * The server is static, so it outlives one test class. It starts once per JVM, on port 0,
     * which picks any free port.
     */
    @BeforeClass
    public static void startBackend() {
        if (server == null) {
            server = BackendServer.start(0);
        }
        System.setProperty("columbus.host", server.url());
    }

    /** DataUtils keeps the preferences of the first test's application in a static field: empty them. */
    @Before
    public void clearStoredData() throws Exception {
        ((SharedPreferences) field(DataUtils.class, "mSharedPreferences").get(null)).edit().clear().commit();
    }

    /**
     * Ends the work a test leaves behind, so that none of it reaches the next test: the timers of the ECG traces on
     * its screens (they post redraws every 200 ms until stopped), the requests and the picture loads still in flight.
     * Both pools are waited for together: a poll that comes due while the one waits would start work in the other.
     */
    @After
    public void endLeftoverWork() throws Exception {
        // Every window root is walked, not only the activity's, so traces in dialogs and popups
        // are stopped too.
        for (View window : WindowManagerGlobal.getInstance().getWindowViews()) {
            stopTraces(window);
        }
        // requestPool returns a fresh mutable list, so the picture pools can be appended to it.
        List<ThreadPoolExecutor> pools = requestPool();
        if (ImageLoader.getInstance().isInited()) {
            Object engine = field(ImageLoader.class, "engine").get(ImageLoader.getInstance());
            // These names must match the private fields of the loader's engine. If one is renamed,
            // field() throws NoSuchFieldException and the teardown fails.
            for (String name : new String[] {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
                pools.add((ThreadPoolExecutor) field(engine.getClass(), name).get(engine));
            }
        }
        idleUntilIdle("the requests and picture loads to end", pools);
    }

    private static void stopTraces(View view) {
        if (view instanceof MyECGDataView) {
            ((MyECGDataView) view).stop();
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                stopTraces(group.getChildAt(i));
            }
        }
    }

    /**
     * Idles the main looper (100 ms of its clock a step, for delayed posts) in a short, bounded loop until the
     * condition holds; replies arrive from real threads.
     */
    public static void idleUntil(String what, Callable<Boolean> done) throws Exception {
        // The bound is wall time, not looper time, because the replies come from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Each step moves the looper clock 100 ms, so a post delayed 200 ms comes due within
            // two steps.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            // This gives the worker threads time to run between polls instead of spinning.
            Thread.sleep(10);
        }
        fail("timed out waiting for " + what);
    }

    /** Points every host of the app at a port nobody answers on, as with no network (true), or back at the backend. */
    public static void networkDown(boolean down) throws Exception {
        String host = server.url();
        if (down) {
            // Binding port 0 and closing it yields a port that was free a moment ago. Usually
            // nothing listens there, so connections are refused.
            ServerSocket closed = new ServerSocket(0);
            closed.close();
            host = host.replaceFirst(":\\d+$", ":" + closed.getLocalPort());
        }
        // All six hosts are set, so no request reaches the backend while the network is down.
        UrlFactory.URL_HOST = UrlFactory.URL_HOST2 = UrlFactory.URL_HOST3 = host;
        UrlFactory.URL_HOST4 = UrlFactory.URL_HOST5 = UrlFactory.URL_IM_HOST = host;
    }

    /**
     * Idles the main looper until no request of the app is in flight and the replies have been handled, also the
     * requests that those replies start.
     */
    public static void idleUntilRequestsEnd() throws Exception {
        idleUntilIdle("the requests to end", requestPool());
    }

    /** The thread pool the app's requests run on. */
    private static List<ThreadPoolExecutor> requestPool() throws Exception {
        // These are private fields of TaskManager and HttpUtils, read by reflection.
        Object httpUtils = field(TaskManager.class, "httpUtils").get(TaskManager.getInstance());
        List<ThreadPoolExecutor> pools = new ArrayList<ThreadPoolExecutor>();
        pools.add((ThreadPoolExecutor) field(HttpUtils.class, "executor").get(httpUtils));
        return pools;
    }

    /** Idles the main looper until the pools run no task, also after the main looper has handled what they posted. */
    private static void idleUntilIdle(String what, final List<ThreadPoolExecutor> pools) throws Exception {
        idleUntil(what, new Callable<Boolean>() {
            public Boolean call() {
                // Checking before idling avoids running the looper while replies are still on
                // their way.
                if (!idle(pools)) {
                    return false;
                }
                // Handled replies may start new requests. The second check catches those, and the
                // wait goes on until a round adds none.
                ShadowLooper.idleMainLooper();
                return idle(pools);
            }
        });
    }

    private static boolean idle(List<ThreadPoolExecutor> pools) {
        for (ThreadPoolExecutor pool : pools) {
            // Both counts are needed, because a task that is queued but not yet taken shows no
            // active thread.
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
                return false;
            }
        }
        return true;
    }

    private static Field field(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Fills the login screen's name and password and taps 登录. */
    public static void logIn(LoginActivity login, String name, String password) {
        ((EditText) login.findViewById(R.id.login_user)).setText(name);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_btn_submit).performClick();
    }

    /** Logs in through the login screen and returns the main screen it opens. */
    public static MainActivity logIn(String name, String password) throws Exception {
        // setup() takes the activity through create, start and resume.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, name, password);
        return next(login, MainActivity.class);
    }

    /** Waits for the activity to start another one of the given class, and starts it. */
    public static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
        idleUntil(cls.getSimpleName() + " to start", new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place for getNextStartedActivity below.
                return shadowOf(from).peekNextStartedActivity() != null;
            }
        });
        // get consumes the intent, so later calls see only activities started afterwards.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // Robolectric records the start but does not run it. The next activity is built from the
        // recorded intent.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** The texts a person sees on the activity's screen. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown is false when the view or any ancestor is hidden, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
