/*
 * Adds no behaviour: both constructors pass straight to EditText, so it acts as a normal text
 * field in code and in layouts.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 评论输入框。
 */
public class MyEditText extends EditText {

	public MyEditText(Context context) {
		super(context);
	}

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
