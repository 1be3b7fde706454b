/*
 * Base64-encodes a string's UTF-8 bytes on a single line; for example, "abc" gives "YWJj".
 */
package com.zennevo.columbusserver.utils;

import android.util.Base64;

import java.nio.charset.Charset;

public class Image2Base64 {

    /**
     * 字符串UTF-8字节的Base64（不换行）
     */
    public static String getbase64String(String str) {
        return Base64.encodeToString(str.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
    }
}
