/*
 * Checks phone input, reporting problems through ToastUtil, and returns the default locale's
 * language code.
 */
package com.lorrimex.android.kone.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorrimex.android.kone.R;

import java.util.Locale;

public class phoneUtil {

    /**
     * 检查手机号（8到11位数字），不合格时提示并返回false
     */
    public static boolean checkMobile(Context context, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            ToastUtil.showToastAndCancel(context, R.string.phone_number_empty_remind);
            return false;
        }
        // matches requires the whole string to be 8 to 11 digits, so spaces, dashes or a leading
        // "+" are rejected.
        if (!mobile.matches("\\d{8,11}")) {
            ToastUtil.showToastAndCancel(context, R.string.phone_number_error_remind);
            return false;
        }
        return true;
    }

    /**
     * 系统语言，如 "zh"、"en"
     */
    public static String getLanguageEvn() {
        return Locale.getDefault().getLanguage();
    }
}
