/*
 * Shows or hides the soft keyboard through the system InputMethodManager.
 */
package com.lorrimex.android.kone.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class HideSoftUtil {

    public static void forceOpenSoftKeyboard(Context mContext) {
        InputMethodManager imm = null;
        // 强制显示输入法
        imm = (InputMethodManager) mContext.getSystemService(mContext.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state, so it shows it only when it is
        // hidden.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideSoftInputView(Context mContext) {
        InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // mContext must be an Activity because of these casts; the keyboard is hidden only when
        // the window's mode is not already hidden and some view has focus to supply the window
        // token.
        if (((Activity)mContext).getWindow().getAttributes().softInputMode !=
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (((Activity) mContext).getCurrentFocus() != null)
                inputManager.hideSoftInputFromWindow(((Activity) mContext).getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
