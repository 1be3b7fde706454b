// Stand-in for xUtils 2's BitmapUtils: shows images from a URL in an ImageView, with a loading
// and a failed image, by handing the work to Universal Image Loader (its memory and disk caches
// are the caches read and cleared here). The loader is set up with its defaults if nothing has
// done so yet.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

public class BitmapUtils {

    private final Context context;
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private final DisplayImageOptions.Builder options = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true);

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext();
        synchronized (ImageLoader.class) {
            if (!imageLoader.isInited()) {
                imageLoader.init(ImageLoaderConfiguration.createDefault(this.context));
            }
        }
    }

    public void configDefaultLoadingImage(int resId) {
        options.showImageOnLoading(resId);
    }

    public void configDefaultLoadingImage(Bitmap bitmap) {
        options.showImageOnLoading(new BitmapDrawable(context.getResources(), bitmap));
    }

    /** Also shown for an empty URL. */
    public void configDefaultLoadFailedImage(int resId) {
        options.showImageOnFail(resId).showImageForEmptyUri(resId);
    }

    public void configDefaultLoadFailedImage(Bitmap bitmap) {
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        options.showImageOnFail(drawable).showImageForEmptyUri(drawable);
    }

    public void display(ImageView container, String uri) {
        imageLoader.displayImage(uri, container, options.build());
    }

    public void display(ImageView container, String uri, final BitmapLoadCallBack<View> callBack) {
        final DisplayImageOptions displayOptions = options.build();
        // The source is judged from the caches before loading starts, so this stub may not report
        // where the bitmap was actually taken from. xUtils reports the place the load really used.
        final BitmapLoadFrom from = getBitmapFromMemCache(uri, null) != null ? BitmapLoadFrom.MEMORY_CACHE
                : getBitmapFromDiskCache(uri, null) != null ? BitmapLoadFrom.DISK_CACHE : BitmapLoadFrom.URI;
        imageLoader.displayImage(uri, container, displayOptions, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // This stub passes no display config here, while xUtils hands over the config the
                // image was displayed with.
                callBack.onLoadCompleted(view, imageUri, loadedImage, null, from);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                callBack.onLoadFailed(view, imageUri, displayOptions.getImageOnFail(context.getResources()));
            }
        });
    }

    /** The config is not used (the tree passes null). */
    public Bitmap getBitmapFromMemCache(String uri, BitmapDisplayConfig config) {
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(uri, imageLoader.getMemoryCache());
        return bitmaps.isEmpty() ? null : bitmaps.get(0);
    }

    /** The config is not used (the tree passes null). */
    public Bitmap getBitmapFromDiskCache(String uri, BitmapDisplayConfig config) {
        File file = uri == null ? null : imageLoader.getDiskCache().get(uri);
        return file != null && file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    public void clearCache() {
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }
}
