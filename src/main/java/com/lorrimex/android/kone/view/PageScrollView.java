/*
 * After each scroll change, checks whether the bottom of the single child is in view. It calls the
 * listener only when that state flips: true on reaching the bottom, false on leaving it.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 分页用的 ScrollView：滑到底部（或离开底部）时通知监听者，用来加载下一页。
 */
public class PageScrollView extends ScrollView {

	private OnScrollToBottomListener mOnScrollToBottomListener;
	/**
	 * Last state reported. Because it starts false, a child that already fits reports true at the
	 * first scroll change.
	 */
	private boolean isBottom = false;

	public PageScrollView(Context context) {
		super(context);
	}

	public PageScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener listener) {
		mOnScrollToBottomListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		View child = getChildAt(0);
		if (child == null) {
			return;
		}
		// With a view height of 800 and a child height of 2000, the bottom counts as reached from
		// scrollY 1200 onward.
		boolean bottom = t + getHeight() >= child.getMeasuredHeight();
		// 只在到达底部、离开底部的那一刻通知，避免在底部来回滚动时重复加载
		if (bottom != isBottom) {
			isBottom = bottom;
			if (mOnScrollToBottomListener != null) {
				mOnScrollToBottomListener.onScrollBottomListener(bottom);
			}
		}
	}

	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}
}
