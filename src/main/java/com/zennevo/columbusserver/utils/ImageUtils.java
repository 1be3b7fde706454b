/*
 * Turns an image Uri into a file path. A file Uri gives its path directly; any other Uri is
 * queried through the content resolver for the DATA column.
 */
package com.zennevo.columbusserver.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * 图片Uri对应的文件路径，取不到时返回null
     */
    public static String getAbsoluteImagePath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // A null cursor or an empty result leaves path null; the cursor is closed after it is
        // read.
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }
}
