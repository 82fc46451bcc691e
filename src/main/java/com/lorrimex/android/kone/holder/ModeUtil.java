/*
 * Static checks that read AppConfig flags and show a toast when a feature cannot be used. isBind
 * returns true when IS_BIND is set and shows a toast otherwise. isHome returns true, with a toast,
 * when IS_SINGLE is set, so callers stop on true.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.common.AppConfig;
import com.lorrimex.android.kone.util.ToastUtil;

public class ModeUtil {

	/*
	 * 检测是否绑定的工具类 Parameters:context 上下文
	 * */
	public static boolean isBind(Context context) {
		if (!AppConfig.IS_BIND) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.no_binding_box));
			return false;
		}
		return true;
	}
	/**
	 * 检测是否在单机模式下
	 * Parameters:context 上下文
	 * */
	public static boolean isHome(Context context) {
		if(AppConfig.IS_SINGLE) {
			ToastUtil.showToastAndCancel(context, context.getString(R.string.home_not_have_the_function));
			return true;
		}
		return false;
	}

}
