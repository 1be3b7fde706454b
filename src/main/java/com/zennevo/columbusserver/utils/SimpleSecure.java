/*
 * XORs each byte of text with the key's bytes, cycling the key, e.g. byte 5 with a 2-byte key uses
 * key byte 1. Applying decode with the same key restores the original bytes; an empty key throws
 * ArithmeticException for non-empty text.
 */
package com.zennevo.columbusserver.utils;

public class SimpleSecure {
    public static byte[] encode(String text, String key) {
        byte[] btext = text.getBytes();
        byte[] bkey = key.getBytes();
        byte[] ntext = new byte[btext.length];

        for (int i = 0; i < btext.length; i++) {
            byte tmp = btext[i];
            byte tkey = bkey[i % bkey.length];
            ntext[i] = (byte) (tmp ^ tkey);    //加密解密算法;
        }

        return ntext;
    }

    public static byte[] decode(byte[] btext, String key) {
        byte[] bkey = key.getBytes();
        byte[] ntext = new byte[btext.length];
        for (int i = 0; i < btext.length; i++) {
            byte tmp = btext[i];
            byte tkey = bkey[i % bkey.length];
            ntext[i] = (byte) (tmp ^ tkey);    //加密解密算法;
        }
        return ntext;
    }
}
