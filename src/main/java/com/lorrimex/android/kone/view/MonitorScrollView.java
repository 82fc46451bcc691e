/*
 * Overrides onScrollChanged to pass only the new vertical offset to one optional listener; the
 * horizontal values and the old offset are dropped.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带滚动监听的 ScrollView：每次滚动把当前 scrollY 告诉监听者。
 */
public class MonitorScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public MonitorScrollView(Context context) {
		super(context);
	}

	public MonitorScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			// Runs on every scroll change, including flings and scrolls made from code.
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
