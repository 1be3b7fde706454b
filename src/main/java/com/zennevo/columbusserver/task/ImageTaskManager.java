/*
 * Static helpers that show images through xUtils BitmapUtils, building a fresh BitmapUtils from
 * the given context on each call. Splash images are looked up in the memory cache, then the disk
 * cache, and fetched from the network only when both miss. Icons always go through
 * BitmapUtils.display with a resource fallback.
 */
package com.zennevo.columbusserver.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.util.LogUtils;

public class ImageTaskManager {

    /**
     * Returns the cached splash bitmap or null, and never starts a download.
     */
    public static Bitmap getSplashFromCache(Context context, String url) {
        Bitmap bitmap;
        LogUtils.d("displaySplahFromCache url " + url);
        BitmapUtils bitmapUtil = new BitmapUtils(context);
        bitmap = bitmapUtil.getBitmapFromMemCache(url, null);
        if(bitmap == null) {
            bitmap = bitmapUtil.getBitmapFromDiskCache(url, null);
            if(bitmap != null) {
                return bitmap;
            } else {
                // On a miss in both caches, the BitmapUtils cache is cleared before null is
                // returned.
                bitmapUtil.clearCache();
                return null;
            }
        }
        return bitmap;
    }

    public static void displaySplash(Context context, ImageView mImg, String url, Bitmap defaultBitmap) {
        Bitmap bitmap;
        LogUtils.d("splash url " + url);
        BitmapUtils bitmapUtil = new BitmapUtils(context);
        // The same default bitmap serves as the placeholder while loading and as the image on
        // failure.
        bitmapUtil.configDefaultLoadingImage(defaultBitmap);
        bitmapUtil.configDefaultLoadFailedImage(defaultBitmap);
        bitmap = bitmapUtil.getBitmapFromMemCache(url, null);
        if(bitmap == null) {
            bitmap = bitmapUtil.getBitmapFromDiskCache(url, null);
            if(bitmap != null) {
                mImg.setImageBitmap(bitmap);
            } else {
                // Clears the cache before fetching, as getSplashFromCache does on a double miss.
                bitmapUtil.clearCache();
                bitmapUtil.display(mImg, url, new BitmapLoadCallBack<View>() {

                    @Override
                    public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                            BitmapDisplayConfig config, BitmapLoadFrom from) {
                        LogUtils.d("splash image load completed");
                    }

                    @Override
                    public void onLoadFailed(View container, String uri, Drawable drawable) {
                        LogUtils.d("splash image load failed");
                    }

                });
            }
        } else {
            mImg.setImageBitmap(bitmap);
        }
    }

    /**
     * Caching and network loading are left to BitmapUtils; defaultImage is a resource id used both
     * while loading and on failure.
     */
    public static void displayIcon(Context context, ImageView mImg, String url, int defaultImage) {
        BitmapUtils bitmapUtil = new BitmapUtils(context);
        bitmapUtil.configDefaultLoadingImage(defaultImage);
        bitmapUtil.configDefaultLoadFailedImage(defaultImage);
        bitmapUtil.display(mImg, url);
    }
}
