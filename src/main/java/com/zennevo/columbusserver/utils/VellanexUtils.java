/*
 * Collects small app helpers: the login hash, dp-to-pixel conversion, package version lookup, an
 * update prompt that starts UpdateVersionService, dialing, storage checks and APK install. The
 * date helpers revolve around the server format "yyyy-MM-dd HH:mm:ss" and share parse, which
 * returns null for null or unparsable text. formatDate(String, String) turns that null into "",
 * while the Date-returning helpers pass it on.
 */
package com.zennevo.columbusserver.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.zennevo.columbusserver.service.UpdateVersionService;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VellanexUtils {

    /** 服务器时间格式 */
    private static final String SERVER_TIME = "yyyy-MM-dd HH:mm:ss";

    /**
     * 登录名加密码的MD5
     */
    public static String getMd(String loginName, String password) throws NoSuchAlgorithmException {
        // The two strings are joined with no separator before hashing.
        return Utility.getMd5(loginName + password);
    }

    public static int dip2pixel(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to nearest; for example, 3 dp at density 1.5 gives
        // 4.5 + 0.5, which is 5 rather than 4.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, an empty PackageInfo comes back, so versionCode reads 0
            // and versionName reads null.
            return new PackageInfo();
        }
    }

    public static int getPackageVersionCode(Context context) {
        return getPackageInfo(context).versionCode;
    }

    public static String getPackageVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * 提示有新版本，确定后由UpdateVersionService下载安装
     */
    public static void showUpdateVersionDialog(final Context context, final String appurl) {
        new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("是否下载并安装新版本？")
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, UpdateVersionService.class);
                        intent.putExtra(UpdateVersionService.UPDATE_VERSION_URL, appurl);
                        // The download URL reaches the service under UPDATE_VERSION_URL; the
                        // cancel button only closes the dialog.
                        context.startService(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public static String null2String(String str) {
        return str == null ? "" : str;
    }

    private static Date parse(String pattern, String time) {
        if (time == null) {
            return null;
        }
        try {
            // A new formatter is built on each call; a ParseException becomes null instead of
            // reaching the caller.
            return new SimpleDateFormat(pattern).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * 将服务器时间"yyyy-MM-dd HH:mm:ss"按pattern格式化，pattern为空时用"MM月dd日 HH:mm"，无法解析时返回""
     */
    public static String formatDate(String pattern, String time) {
        Date date = parse(SERVER_TIME, time);
        if (date == null) {
            return "";
        }
        // A null or empty pattern falls back to month, day, hour and minute.
        return new SimpleDateFormat(TextUtils.isEmpty(pattern) ? "MM月dd日 HH:mm" : pattern).format(date);
    }

    /** "yyyy-MM-dd" */
    public static Date formatDate(String date) {
        return parse("yyyy-MM-dd", date);
    }

    /** "yyyy-MM-dd HH:mm:ss" */
    public static Date formatDate3(String time) {
        return parse(SERVER_TIME, time);
    }

    public static String formatDate5(String time) {
        // Reformats a server time without its seconds, returning "" when the time cannot be
        // parsed.
        return formatDate("yyyy-MM-dd HH:mm", time);
    }

    public static String getDateWithDate2(Date date) {
        // date must not be null.
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    public static void startDialActivity(Context context, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in; no call is placed.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
    }

    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getExternalFilesDir(Context context) {
        // Passing null asks for the app's root external files directory rather than a typed
        // subfolder.
        return context.getExternalFilesDir(null);
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        // NEW_TASK is needed when context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
