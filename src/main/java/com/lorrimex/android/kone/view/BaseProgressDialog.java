/*
 * Shows a title-less progress dialog whose message is fixed at construction.
 */
package com.lorrimex.android.kone.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.lorrimex.android.kone.R;

/**
 * 等待对话框：转圈加一行提示文字。
 */
public class BaseProgressDialog extends Dialog {

	/**
	 * Read only in onCreate, so the text shown is the one passed to the constructor.
	 */
	private String mMessage;

	public BaseProgressDialog(Context context, String message) {
		super(context);
		this.mMessage = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android refuses window features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.base_progress_dialog);
		((TextView) findViewById(R.id.tv_base_progress_message)).setText(mMessage);
	}
}
