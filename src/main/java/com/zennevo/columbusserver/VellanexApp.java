/*
 * Application subclass that, when the process starts, keeps itself as a static context. It also
 * sets up the task manager, the URL factory with the app's version name, and the Universal Image
 * Loader singleton. It keeps a static list of activities: callers add and remove entries, and exit
 * finishes each listed one and then empties the list.
 */
package com.zennevo.columbusserver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Vibrator;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zennevo.columbusserver.task.TaskManager;
import com.zennevo.columbusserver.task.UrlFactory;

import java.util.ArrayList;
import java.util.List;

public class VellanexApp extends Application {

    public static int screenWidth;
    public static int screenHeight;
    public static Vibrator vibrator;

    /**
     * Set in onCreate, so getContext returns null until the application object has been created.
     */
    private static Context mContext;
    /**
     * A plain, unsynchronized ArrayList. add does not check for duplicates, and remove drops only
     * the first match.
     */
    private static List<Activity> mActivities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // application中需要初始化
        TaskManager.getInstance().init(this);
        // Starts empty so UrlFactory still gets a string if the package lookup throws.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // PackageInfo.versionName can be null when the manifest sets none, so null is also mapped
        // to an empty string here.
        UrlFactory.init(versionName == null ? "" : versionName);
        // ImageLoader must be initialized before any displayImage call, such as the one in
        // RecordContextActivityAdapter.getView.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    public static Context getContext() {
        return mContext;
    }

    public static void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 关闭所有已登记的Activity，进程继续运行
     */
    public static void exit() {
        // Iterates over a copy, so an activity whose finish path calls removeActivity does not
        // change the list being looped over.
        for (Activity activity : new ArrayList<Activity>(mActivities)) {
            activity.finish();
        }
        mActivities.clear();
    }
}
