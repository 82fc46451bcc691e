/*
 * Adds no behaviour to ScrollView: both constructors pass straight to the superclass, so it acts
 * exactly like a ScrollView in code and in XML layouts.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 包着不可滚动列表的 ScrollView，调用方用 OnTouchListener 判断是否滑到底部。
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
