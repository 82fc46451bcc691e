/*
 * Every overload funnels into show, which cancels the Toast kept from the previous call before
 * creating and showing a new one; resource ids are resolved with context.getString, and isLong
 * picks LENGTH_LONG.
 */
package com.lorrimex.android.kone.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 只保留一个Toast：新的提示先取消上一个
 */
public class ToastUtil {
    /**
     * Static, so it is shared by all callers and references only the most recently shown Toast.
     */
    private static Toast mToast;

    public static void showToastAndCancel(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showToastAndCancel(Context context, int resId) {
        show(context, context.getString(resId), Toast.LENGTH_SHORT);
    }

    /**
     * isLong为true时显示长时间
     */
    public static void showToastAndCancel(Context context, String text, boolean isLong) {
        show(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToastAndCancel(Context context, int resId, boolean isLong) {
        show(context, context.getString(resId), isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showLongTimeToastAndCancel(Context context, String text) {
        show(context, text, Toast.LENGTH_LONG);
    }

    private static void show(Context context, String text, int duration) {
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps this static reference from holding on to the calling
        // Activity.
        mToast = Toast.makeText(context.getApplicationContext(), text, duration);
        mToast.show();
    }
}
