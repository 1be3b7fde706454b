/*
 * Runs the app the way a user would, starting from its first screen and following it forward. Each
 * pass prints the current screen, logs in if that screen is the login screen and a login was
 * given, then waits for the screen to start another activity and builds that one. The helpers come
 * from JobTestBase.
 */
package com.zennevo.columbusserver;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zennevo.columbusserver.ui.LoginActivity;
import com.zennevo.columbusserver.ui.MainActivity;
import com.zennevo.columbusserver.ui.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/**
 * The start: runs the app under Robolectric from its launcher activity against the backend replacement, prints each
 * screen it reaches and saves a screenshot of the last one as target/last-screen.png. With -Dlogin=… -Dpassword=… it
 * logs in through the login screen. Not a test of its own (its name keeps it out of the test run).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends JobTestBase {

    @Test
    public void run() throws Exception {
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Follows at most six screens, so a loop of screens that keep starting one another still
        // ends.
        for (int step = 0; step < 6; step++) {
            print(screen);
            if (screen instanceof MainActivity) {
                break;
            }
            // An empty or absent login property leaves the login screen alone. The loop then just
            // waits to see what it starts by itself.
            String login = System.getProperty("login", "");
            if (screen instanceof LoginActivity && login.length() > 0) {
                logIn((LoginActivity) screen, login, System.getProperty("password", ""));
            }
            // Gives each screen five seconds of wall time, with the looper clock moving 100 ms per
            // step, to start its next activity.
            long end = System.currentTimeMillis() + 5000;
            while (shadowOf(screen).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                Thread.sleep(20);
            }
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // Ends the walk on a screen that starts nothing, or starts something without an
            // explicit component. That screen is the one captured below.
            if (intent == null || intent.getComponent() == null) {
                break;
            }
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, intent).setup().get();
        }
        View root = screen.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a width or height of zero, so a root that was never laid out
        // still yields a 1×1 image.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist.
        FileOutputStream out = new FileOutputStream("target/last-screen.png");
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: target/last-screen.png");
    }

    private static void print(Activity screen) {
        // Lets posted work run first, so that the texts filled in by callbacks show up in the
        // printout.
        ShadowLooper.idleMainLooper();
        System.out.println("== " + screen.getClass().getSimpleName() + " " + visibleTexts(screen));
        // ShadowToast reports the latest toast of the whole run, so the same toast can be printed
        // again under later screens.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
