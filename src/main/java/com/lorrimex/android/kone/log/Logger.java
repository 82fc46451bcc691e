/*
 * Thin wrapper over android.util.Log that drops every call while the static isDebug flag is false.
 * The flag is shared process-wide and starts true. Overloads without a tag log under "kone".
 */
package com.lorrimex.android.kone.log;

import android.util.Log;

/**
 * 日志输出，isDebug为false时不输出
 */
public class Logger {
    private static final String TAG = "kone";
    private static boolean isDebug = true;

    public static void setIsDebug(boolean debug) {
        isDebug = debug;
    }

    public static void v(String msg) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        if (isDebug) Log.v(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        if (isDebug) Log.i(TAG, String.valueOf(msg));
    }

    public static void d(String msg) {
        if (isDebug) Log.d(TAG, String.valueOf(msg));
    }

    /**
     * Lets the caller choose the tag, as UserHttpUtil and WorksHttpUtil do; isDebug still gates
     * the call.
     */
    public static void d(String tag, String msg) {
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        if (isDebug) Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
