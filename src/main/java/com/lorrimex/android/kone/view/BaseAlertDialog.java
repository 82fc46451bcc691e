package com.lorrimex.android.kone.view;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 各个 dialog/*Holder 共用的对话框。调用方在 show() 之后用 getWindow().setContentView(...) 放入自己的布局。
 */
public class BaseAlertDialog extends AlertDialog {

	public BaseAlertDialog(Context context) {
		super(context);
	}
}
