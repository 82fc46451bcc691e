/*
 * A single self-rescheduling runnable drives the slides: attaching and lifting a finger start it,
 * touching down and detaching cancel it, and destroy stops it for good.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 轮播图：每隔几秒自动滑到下一张（适配器是无限长的），手指按住时暂停。
 * 页面销毁时调用 destroy() 停止轮播。
 */
@SuppressWarnings("deprecation")
public class CarouselGallery extends Gallery {

	private static final long INTERVAL = 4000;

	private boolean destroyed = false;

	private final Runnable mNextRunnable = new Runnable() {
		@Override
		public void run() {
			// With no adapter or only one item nothing moves, but the loop keeps rescheduling.
			if (getAdapter() != null && getCount() > 1) {
				// 换到下一张（到最后一张后回到第一张），并触发 OnItemSelectedListener
				int next = getSelectedItemPosition() + 1;
				setSelection(next >= getCount() ? 0 : next);
			}
			schedule();
		}
	};

	public CarouselGallery(Context context) {
		super(context);
	}

	public CarouselGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 停止自动轮播 */
	public void destroy() {
		destroyed = true;
		removeCallbacks(mNextRunnable);
	}

	private void schedule() {
		// Removing first keeps at most one pending callback, since attach, touch-up and the
		// runnable itself all call here.
		removeCallbacks(mNextRunnable);
		// Once destroyed, neither reattaching nor touching restarts the timer.
		if (!destroyed) {
			postDelayed(mNextRunnable, INTERVAL);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Reattaching calls schedule again through onAttachedToWindow.
		removeCallbacks(mNextRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			removeCallbacks(mNextRunnable);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			schedule();
		}
		return super.onTouchEvent(event);
	}
}
