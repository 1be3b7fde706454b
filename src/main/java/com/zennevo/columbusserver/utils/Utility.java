/*
 * Computes the MD5 of a string's UTF-8 bytes as 32 lowercase hex characters; for example, "abc"
 * gives "900150983cd24fb0d6963f7d28e17f72".
 */
package com.zennevo.columbusserver.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utility {

    /**
     * UTF-8字节的MD5，小写十六进制
     */
    public static String getMd5(String str) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // b & 0xff maps a negative byte to 0–255, so %02x always prints two digits; for
            // example, -1 becomes "ff".
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
