/*
 * Exercises the account screens end to end against the shared server from JobTestBase:
 * registration, password reset and change, the pay password, settings, version check and update
 * download, the cooperation agreement and the tab red points. Tests click real views, then wait
 * with idleUntil on the toast count, started activities or services, or view state, and read
 * server.state() to see what the server stored. Every edit of the server's state here is made
 * inside synchronized (server). restoreServerState puts the changed account and the version back
 * after each test, so every test starts from the same data.
 */
package com.zennevo.columbusserver.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zennevo.columbusserver.JobTestBase;
import com.zennevo.columbusserver.R;
import com.zennevo.columbusserver.service.UpdateVersionService;
import com.zennevo.columbusserver.task.UrlFactory;
import com.zennevo.columbusserver.utils.DataUtils;
import com.zennevo.columbusserver.utils.VellanexUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipFile;

/** Register, passwords, settings, the cooperation agreement and the tab red points, through the real screens. */
public class AccountJobTest extends JobTestBase {
    /** The account these tests change (password, pay password, log out); restored after each test. */
    private static final String ME = "13800000003";

    /**
     * Runs after every test because tests change ME's password hash, add a pay password or raise
     * the version; the hash is recomputed with getMd for the default password so the next login
     * with it works.
     */
    @After
    public void restoreServerState() throws Exception {
        // Holds the server's monitor while editing its state, as every other state change in these
        // tests does.
        synchronized (server) {
            JsonObject me = server.state().consultantByLogin(ME);
            me.addProperty("pwd", VellanexUtils.getMd(ME, "123456"));
            me.remove("paypwd");
            version(1);
        }
    }

    /**
     * Sets the version of every entry whose type is 2; at 1 the check below finds nothing newer,
     * at 2 it offers an update.
     */
    private static void version(int version) {
        synchronized (server) {
            for (JsonObject v : server.state().versions) {
                if (v.get("type").getAsInt() == 2) {
                    v.addProperty("version", version);
                }
            }
        }
    }

    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Clicks the view and returns the text of the message the screen then shows. */
    private static String clickForToast(Activity activity, int id) throws Exception {
        // The count is read before the click so only a toast shown afterwards ends the wait; the
        // latest toast's text is returned even if several appeared.
        final int before = ShadowToast.shownToastCount();
        activity.findViewById(id).performClick();
        idleUntil("a message", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.shownToastCount() > before;
            }
        });
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Stores the agreement flag before logging in: with true MainActivity opens nothing more, with
     * false it opens SetHeaderActivity, as the agreement tests rely on.
     */
    private static MainActivity mainAs(String name, boolean agreed) throws Exception {
        DataUtils.saveIfSignout("ifsignout", agreed);
        return logIn(name, "123456");
    }

    /** Settings, opened from the user icon in the task tab's title. */
    private static SettingActivity settings() throws Exception {
        MainActivity main = mainAs(ME, true);
        main.findViewById(R.id.main_title_icon).performClick();
        return next(main, SettingActivity.class);
    }

    /**
     * Fetches the URL directly and returns the body decoded as UTF-8; any status but 200 fails the
     * test.
     */
    private static String page(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        InputStream in = c.getInputStream();
        try {
            return new String(in.readAllBytes(), "UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Reads the page behind the last URL the screen's WebView loaded, so tests check the content
     * and not only the address.
     */
    private static String loadedPage(Activity activity) throws Exception {
        return page(shadowOf((WebView) activity.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    /**
     * Puts the same password in both password fields, so only the code and the password itself
     * decide the outcome.
     */
    private static void fillCode(Activity activity, String code, String password) {
        set(activity, R.id.forget_pwd_checkcode, code);
        set(activity, R.id.forget_pwd_pwd, password);
        set(activity, R.id.forget_pwd_pwd_confirm, password);
    }

    @Test
    public void registerThenLoggingInUncertifiedOpensTheCertificationPage() throws Exception {
        // The login screen is kept because it starts both the register screen and, later, the
        // certification page.
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_mashangzhuce).performClick();
        RegisterActivity register = next(login, RegisterActivity.class);
        String phone = "13700000071";
        set(register, R.id.forget_pwd_user, phone);
        // The phone field must be set first; server.lastCode then returns the code the server
        // issued for that number.
        assertEquals("验证码获取成功", clickForToast(register, R.id.forget_pwd_btn_checkcode));
        fillCode(register, server.lastCode(phone), "abc123");
        assertEquals("您已注册成功，请重新登录并在线申请服务开通", clickForToast(register, R.id.forget_pwd_btn_submit));
        // A successful registration closes the register screen, leaving the login screen under it.
        assertTrue(register.isFinishing());

        // The new account is not certified, so the login screen starts a VIEW intent for the
        // certification page instead of MainActivity.
        logIn(login, phone, "abc123");
        idleUntil("the certification page", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(login).peekNextStartedActivity() != null;
            }
        });
        Intent view = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The page address carries a token parameter; fetching it shows the server lists the new
        // account as not yet reviewed.
        assertTrue(view.getDataString().startsWith(server.url() + "/columbus/web-consultant/authandserviceapply/authentication.do?token="));
        String certification = page(view.getDataString());
        assertTrue(certification, certification.contains("账号：" + phone) && certification.contains("未审核"));
    }

    @Test
    public void theAuthenticationScreenOpensTheCertificationPageOfTheAccount() throws Exception {
        // The id 3 is ME's consultant id, the same id the red-point test gives ME's consult.
        UserAuthenticationActivity auth = Robolectric.buildActivity(UserAuthenticationActivity.class,
                new Intent().putExtra("user_id", 3)).setup().get();
        // The intent is read right after setup, so the screen must start the certification page
        // while it is being created.
        String certification = page(shadowOf(auth).getNextStartedActivity().getDataString());
        assertTrue(certification, certification.contains("账号：" + ME) && certification.contains("已认证"));
    }

    @Test
    public void aFailedCodeRequestLetsTheCodeBeAskedForAgain() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(register, R.id.forget_pwd_user, "13700000073");
        // The network is switched back on in finally so a failed assertion cannot leave it off for
        // later tests.
        networkDown(true);
        try {
            assertEquals("验证码获取失败", clickForToast(register, R.id.forget_pwd_btn_checkcode));
        } finally {
            networkDown(false);
        }
        // After a failed code request the button must be clickable again, not left disabled.
        assertTrue(register.findViewById(R.id.forget_pwd_btn_checkcode).isClickable());

        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_zhifumima).performClick();
        SetZhiFuPasswordActivity pay = next(setting, SetZhiFuPasswordActivity.class);
        networkDown(true);
        try {
            pay.findViewById(R.id.forget_pwd_btn_checkcode).performClick();
            // No message is awaited on this screen, so the test idles until the request has ended
            // before checking the button.
            idleUntilRequestsEnd();
        } finally {
            networkDown(false);
        }
        assertTrue(pay.findViewById(R.id.forget_pwd_btn_checkcode).isClickable());
        // With the network back, a second press reaches the server, showing the failure did not
        // lock the button.
        assertEquals("验证码获取成功", clickForToast(pay, R.id.forget_pwd_btn_checkcode));
    }

    @Test
    public void registeringATakenNumberOrWithAWrongCodeShowsTheServersMessage() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(register, R.id.forget_pwd_user, "13800000001");
        // The server issues no code for an already registered number; the submit below still goes
        // out with a made-up code and gets the server's own message for the taken number.
        assertEquals("验证码获取失败", clickForToast(register, R.id.forget_pwd_btn_checkcode));
        fillCode(register, "123456", "abc123");
        assertEquals("该手机号已注册", clickForToast(register, R.id.forget_pwd_btn_submit));

        String phone = "13700000072";
        set(register, R.id.forget_pwd_user, phone);
        assertEquals("验证码获取成功", clickForToast(register, R.id.forget_pwd_btn_checkcode));
        // Picks a code sure to differ from the issued one: all zeros, unless the issued code is
        // all zeros, then all ones.
        fillCode(register, server.lastCode(phone).equals("000000") ? "111111" : "000000", "abc123");
        assertEquals("验证码错误", clickForToast(register, R.id.forget_pwd_btn_submit));
        assertFalse(register.isFinishing());
        // A rejected code must not create the account on the server.
        assertNull(server.state().consultantByLogin(phone));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeAndOnlyTheNewOneLogsIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_reset_pwd).performClick();
        ForgetPasswordActivity forget = next(login, ForgetPasswordActivity.class);
        set(forget, R.id.forget_pwd_user, ME);
        assertEquals("验证码获取成功", clickForToast(forget, R.id.forget_pwd_btn_checkcode));
        String code = server.lastCode(ME);
        fillCode(forget, code, "a1");
        // A two-character password is refused for its length.
        assertEquals("密码长度至少6位", clickForToast(forget, R.id.forget_pwd_btn_submit));
        // After that refusal the submit button's label must be unchanged.
        assertEquals("修改密码", ((TextView) forget.findViewById(R.id.forget_pwd_btn_submit)).getText().toString());
        // The same wrong-code choice as in the register test, now with a long enough password, to
        // get the server's refusal.
        fillCode(forget, code.equals("000000") ? "111111" : "000000", "newpw1");
        assertEquals("密码修改失败", clickForToast(forget, R.id.forget_pwd_btn_submit));
        set(forget, R.id.forget_pwd_checkcode, code);
        // With the issued code back in place the reset succeeds and the screen moves on to a new
        // LoginActivity.
        assertEquals("密码修改成功", clickForToast(forget, R.id.forget_pwd_btn_submit));

        LoginActivity again = next(forget, LoginActivity.class);
        set(again, R.id.login_user, ME);
        set(again, R.id.login_pwd, "123456");
        // The old password now fails, and only the new one reaches MainActivity.
        assertEquals("密码错误", clickForToast(again, R.id.login_btn_submit));
        logIn(again, ME, "newpw1");
        next(again, MainActivity.class);
    }

    @Test
    public void changingThePasswordInSettingsNeedsTheRightOldOne() throws Exception {
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_modify_pwd).performClick();
        ResetPasswordActivity reset = next(setting, ResetPasswordActivity.class);
        set(reset, R.id.reset_pwd_old, "654321");
        set(reset, R.id.reset_pwd_new, "newpw2");
        set(reset, R.id.reset_pwd_confirm, "newpw2");
        // A wrong old password is refused first; the same screen is then submitted again with the
        // right one.
        assertEquals("原密码错误", clickForToast(reset, R.id.reset_pwd_btn_submit));
        set(reset, R.id.reset_pwd_old, "123456");
        assertEquals("密码修改成功", clickForToast(reset, R.id.reset_pwd_btn_submit));
        assertTrue(reset.isFinishing());
        // The server and the local store must both hold the getMd value of the new password, not
        // the password itself.
        String hash = VellanexUtils.getMd(ME, "newpw2");
        assertEquals(hash, server.state().consultantByLogin(ME).get("pwd").getAsString());
        assertEquals(hash, DataUtils.getString("key_password"));
    }

    @Test
    public void payPasswordIsSetWithTheCodeAndStoredByTheServer() throws Exception {
        SettingActivity setting = settings();
        setting.findViewById(R.id.setting_zhifumima).performClick();
        SetZhiFuPasswordActivity pay = next(setting, SetZhiFuPasswordActivity.class);
        assertEquals("验证码获取成功", clickForToast(pay, R.id.forget_pwd_btn_checkcode));
        fillCode(pay, server.lastCode(ME), "112233");
        assertEquals("密码修改成功", clickForToast(pay, R.id.forget_pwd_btn_submit));
        assertTrue(pay.isFinishing());
        // Only the server's copy is checked; restoreServerState removes it after the test.
        assertEquals(VellanexUtils.getMd(ME, "112233"), server.state().consultantByLogin(ME).get("paypwd").getAsString());
    }

    @Test
    public void settingsShowTheAccountAboutTheQrCodeAndLogOut() throws Exception {
        SettingActivity setting = settings();
        List<String> texts = visibleTexts(setting);
        // The account's name, number and the app version must be among the visible texts.
        assertTrue(texts.toString(), texts.contains("赵敏") && texts.contains("INV0003") && texts.contains("1.0"));
        // score 4.8 at half-star steps
        assertEquals(5f, ((RatingBar) setting.findViewById(R.id.setting_star_columbus)).getRating(), 0f);

        setting.findViewById(R.id.setting_about).performClick();
        AboutActivity about = next(setting, AboutActivity.class);
        // The About screen's page is fetched and must carry its heading.
        assertTrue(loadedPage(about).contains("关于我们"));

        setting.findViewById(R.id.setting_erweima).performClick();
        final ImageView qr = (ImageView) next(setting, QRCodeActivity.class).findViewById(R.id.iv_qr_code);
        // The QR image arrives later, so the wait ends once the ImageView holds a bitmap.
        idleUntil("the QR image", new Callable<Boolean>() {
            public Boolean call() {
                return qr.getDrawable() instanceof BitmapDrawable;
            }
        });

        // Logging out opens the login screen, clears the stored token and consultant id, and nulls
        // the token on the server.
        setting.findViewById(R.id.setting_logout).performClick();
        next(setting, LoginActivity.class);
        assertEquals("", DataUtils.getString("key_token"));
        assertEquals(0, DataUtils.getInt("key_consultantid"));
        assertTrue(server.state().consultantByLogin(ME).get("token").isJsonNull());
    }

    @Test
    public void checkVersionSaysLatestOrDownloadsTheNewerApkAndInstallsItOnlyWhenSignedAlike() throws Exception {
        final SettingActivity setting = settings();
        final TextView tip = (TextView) setting.findViewById(R.id.setting_progress_tip);
        setting.findViewById(R.id.setting_update_ver).performClick();
        // At version 1 the server has nothing newer, so the screen only shows its up-to-date text.
        idleUntil("the latest version text", new Callable<Boolean>() {
            public Boolean call() {
                return "亲，已是最新版本!".equals(tip.getText().toString());
            }
        });

        // Raising the server's version to 2 makes the same button offer an update in a dialog.
        version(2);
        setting.findViewById(R.id.setting_update_ver).performClick();
        idleUntil("the update dialog", new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Accepting starts UpdateVersionService with the server's apk address as an extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil("the update service to start", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(setting).peekNextStartedService() != null;
            }
        });
        Intent start = shadowOf(setting).getNextStartedService();
        assertEquals(server.url() + "/download/columbusserver.apk", start.getStringExtra(UpdateVersionService.UPDATE_VERSION_URL));

        // The service saves the download in the app's files directory under this name, and
        // download() gives this path its archive info.
        File apk = new File(setting.getFilesDir(), "columbusserver.apk");
        // An archive signed with a key other than the app's key {1} must not be offered for
        // install, so nothing is started.
        assertNull(download(start, apk, new Signature(new byte[] {2})));
        // With matching signatures the service starts a VIEW intent on the file with the
        // package-archive MIME type.
        Intent install = download(start, apk, new Signature(new byte[] {1}));
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file is opened as a zip to confirm its manifest states version code 2.
        ZipFile zip = new ZipFile(apk);
        try {
            String manifest = new String(zip.getInputStream(zip.getEntry("AndroidManifest.xml")).readAllBytes(), "UTF-8");
            assertTrue(manifest, manifest.contains("versionCode=\"2\""));
        } finally {
            zip.close();
        }
    }

    @Test
    public void theUpdateServiceIsNotRestartedWithoutItsIntent() throws Exception {
        networkDown(true);
        try {
            UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class).create().get();
            // Passes if neither call throws: when the service does not return START_NOT_STICKY, it
            // is also called with a null intent.
            int mode = service.onStartCommand(new Intent().putExtra(UpdateVersionService.UPDATE_VERSION_URL,
                    UrlFactory.URL_HOST + "/download/columbusserver.apk"), 0, 1);
            if (mode != Service.START_NOT_STICKY) {
                // what the system does with a sticky service it killed
                service.onStartCommand(null, 0, 2);
            }
            // Waits for the failing download request to end before the network comes back.
            idleUntilRequestsEnd();
        } finally {
            networkDown(false);
        }
    }

    /**
     * Runs the update service on the download intent, with the device reading the saved archive as this app signed
     * with the given key (the app itself is signed with key {1}); returns what it then asked to start.
     */
    private static Intent download(Intent start, File apk, Signature signedWith) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // The installed app is given signature {1}, so the archive's signature has something to be
        // compared with.
        pm.getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[] {new Signature(new byte[] {1})};
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = new Signature[] {signedWith};
        // Robolectric returns this PackageInfo for the archive's path, carrying the app's package
        // name and the given signature.
        pm.setPackageArchiveInfo(apk.getPath(), archive);
        // startCommand delivers the download intent; the wait below needs the service to stop
        // itself once it is done.
        final UpdateVersionService service = Robolectric.buildService(UpdateVersionService.class, start).create()
                .startCommand(0, 1).get();
        idleUntil("the download", new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(service).isStoppedBySelf();
            }
        });
        // Null when the service started no activity, as with a mismatched signature.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void agreeingStoresTheFlagSoTheAgreementDoesNotOpenAgain() throws Exception {
        // With the flag false, MainActivity opens the agreement screen at once.
        SetHeaderActivity header = next(mainAs(ME, false), SetHeaderActivity.class);
        assertTrue(loadedPage(header).contains("合作协议"));
        header.findViewById(R.id.bt_yes).performClick();
        assertTrue(header.isFinishing());
        assertTrue(DataUtils.getIfSignout("ifsignout"));
        // A fresh MainActivity reads the stored flag and starts nothing.
        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(reopened).getNextStartedActivity());
    }

    @Test
    public void decliningTheAgreementClosesTheMainScreenAndTheLoginScreenShowsTheTerms() throws Exception {
        MainActivity main = mainAs(ME, false);
        SetHeaderActivity header = next(main, SetHeaderActivity.class);
        header.findViewById(R.id.bt_no).performClick();
        LoginActivity login = next(header, LoginActivity.class);
        // The declining screen's result is fed back into MainActivity with receiveResult, after
        // which it must be finishing.
        shadowOf(main).receiveResult(header.getIntent(), shadowOf(header).getResultCode(), shadowOf(header).getResultIntent());
        assertTrue(main.isFinishing());
        assertEquals("", DataUtils.getString("key_token"));
        // Declining leaves the token empty and the agreement flag false.
        assertFalse(DataUtils.getIfSignout("ifsignout"));

        // The login screen's terms link opens a page with the usage agreement.
        login.findViewById(R.id.tv_doservice).performClick();
        assertTrue(loadedPage(next(login, DoServiceActivity.class)).contains("使用协议"));
    }

    private static View redPoint(Activity main, int tab) {
        // Each tab holds its own iv_red view, so the tab is found first to reach the right one.
        return main.findViewById(tab).findViewById(R.id.iv_red);
    }

    @Test
    public void redPointsOnTheTabsFollowTheServersFlags() throws Exception {
        // an unread online consult for the account; it already has an unread customer message and alert
        JsonObject theme = new JsonObject();
        // consultantid 3 ties the consult to ME, and isread 0 on its detail leaves it unread.
        theme.addProperty("id", 9301);
        theme.addProperty("consultantid", 3);
        theme.addProperty("customerid", 101);
        theme.addProperty("type", 1);
        JsonObject detail = new JsonObject();
        detail.addProperty("id", 9302);
        detail.addProperty("themeid", 9301);
        detail.addProperty("who", 1);
        detail.addProperty("detailtype", 0);
        detail.addProperty("content", "在吗？");
        detail.addProperty("addtime", "2024-06-01 09:00:00");
        detail.addProperty("isread", 0);
        // Added under the server's monitor, like every other edit of its state here.
        synchronized (server) {
            server.state().themes.add(theme);
            server.state().details.add(detail);
        }
        // The finally removes both entries even if an assertion fails, so later tests see no extra
        // consult.
        try {
            final MainActivity main = mainAs(ME, true);
            idleUntil("the message and task tabs' red points", new Callable<Boolean>() {
                public Boolean call() {
                    return redPoint(main, R.id.main_msg).isShown() && redPoint(main, R.id.main_task).isShown();
                }
            });
            // Tabs with nothing unread on the server stay without a point.
            assertFalse(redPoint(main, R.id.main_finance).isShown() || redPoint(main, R.id.main_manage).isShown());

            // With the consult gone, the server's flags no longer call for the task tab's point.
            synchronized (server) {
                server.state().themes.remove(theme);
                server.state().details.remove(detail);
            }
            // the message tab asks again and passes the flags on through RedPointObservable
            main.findViewById(R.id.main_msg).performClick();
            idleUntil("the task tab's red point to clear", new Callable<Boolean>() {
                public Boolean call() {
                    return !redPoint(main, R.id.main_task).isShown();
                }
            });
            // The message tab keeps its point from the account's existing unread message and
            // alert.
            assertTrue(redPoint(main, R.id.main_msg).isShown());
        } finally {
            synchronized (server) {
                server.state().themes.remove(theme);
                server.state().details.remove(detail);
            }
        }
    }
}
