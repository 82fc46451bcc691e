/*
 * Wraps Android's Base64 with UTF-8 text conversion. encode produces a single line with no breaks;
 * for example, "é" becomes "w6k=". decode reverses it.
 */
package com.lorrimex.android.kone.base64;

import java.nio.charset.Charset;

/**
 * 文字的Base64编码（UTF-8），用于评论内容
 */
public class Base64 {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String str) {
        return android.util.Base64.encodeToString(str.getBytes(UTF8), android.util.Base64.NO_WRAP);
    }

    /**
     * 不是合法的Base64时抛出IllegalArgumentException
     */
    public static String decode(String str) {
        return new String(android.util.Base64.decode(str, android.util.Base64.DEFAULT), UTF8);
    }
}
