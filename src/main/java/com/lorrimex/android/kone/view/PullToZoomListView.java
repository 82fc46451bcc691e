/*
 * A ListView whose single header row is a FrameLayout holding the children declared inside this
 * view in layout XML. Dragging down while the list sits at its top stretches that header up to
 * twice its natural height, and releasing animates it back. The natural height is read in onLayout
 * only while the header's height is still WRAP_CONTENT, so a stretched height is never taken as
 * the base. An internal scroll listener reports when the header row enters or leaves the first
 * visible position, then passes every scroll event on to the listener the caller set.
 */
package com.lorrimex.android.kone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * 顶部有一张可下拉放大图片的 ListView。
 * 布局里写在本控件内的子 View 成为列表唯一的头部（列表的第 0 行）；在顶部继续下拉时头部被拉高（图片放大），
 * 松手后弹回。头部滚出/滚回屏幕时通知 OnHeadViewStatusListener。
 */
public class PullToZoomListView extends ListView {

	/**
	 * Upper bound of the stretch as a multiple of the natural height: a 300 px header stops
	 * growing at 600 px.
	 */
	private static final float MAX_ZOOM = 2f;

	private final FrameLayout mHeaderContainer;
	/**
	 * Natural header height; it stays 0 until a layout has measured the header, and the zoom and
	 * bounce paths do nothing while it is 0.
	 */
	private int mHeaderHeight = 0;
	/**
	 * Y of the previous touch event; -1 means no gesture is running, so a MOVE that arrives
	 * without a DOWN seeds it instead of producing a jump.
	 */
	private float mLastY = -1;
	/**
	 * Starts true because the list opens at row 0; the listener is only called when this value
	 * flips.
	 */
	private boolean mHeaderVisible = true;
	private OnHeadViewStatusListener mOnHeadViewStatusListener;
	private OnScrollListener mOnScrollListener;
	/**
	 * Kept so that a new DOWN can stop a bounce still in progress.
	 */
	private ValueAnimator mResetAnimator;

	public PullToZoomListView(Context context) {
		this(context, null);
	}

	public PullToZoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mHeaderContainer = new FrameLayout(context);
		mHeaderContainer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Added in the constructor, before any adapter is set, so the container is always row 0.
		addHeaderView(mHeaderContainer);
		// Calls super directly because the override below only stores the caller's listener and
		// must not replace this one.
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (mOnScrollListener != null) {
					mOnScrollListener.onScrollStateChanged(view, scrollState);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Row 0 is the header container, so the header counts as visible while any part of
				// it is on screen.
				boolean visible = firstVisibleItem == 0;
				if (visible != mHeaderVisible) {
					mHeaderVisible = visible;
					if (mOnHeadViewStatusListener != null) {
						if (visible) {
							mOnHeadViewStatusListener.onHeaderViewVisibility();
						} else {
							mOnHeadViewStatusListener.onHeaderViewInvisibility();
						}
					}
				}
				if (mOnScrollListener != null) {
					mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			}
		});
	}

	/** 布局文件中写在本控件里的子 View 放入头部 */
	@Override
	public void addView(View child, ViewGroup.LayoutParams params) {
		// Layout inflation adds the XML children through this method, so they land in the header
		// and not in the list; only the width and height of the given params are carried over.
		mHeaderContainer.addView(child, new FrameLayout.LayoutParams(params.width, params.height));
	}

	public void setOnHeadViewStatusListener(OnHeadViewStatusListener listener) {
		mOnHeadViewStatusListener = listener;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// A stretched or animating header has a fixed pixel height, so the natural height is
		// sampled only while the height is WRAP_CONTENT.
		if (mHeaderContainer.getLayoutParams().height == LayoutParams.WRAP_CONTENT && mHeaderContainer.getHeight() > 0) {
			mHeaderHeight = mHeaderContainer.getHeight();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getY();
				if (mResetAnimator != null) {
					mResetAnimator.cancel();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mLastY < 0) {
					mLastY = ev.getY();
				}
				float dy = ev.getY() - mLastY;
				mLastY = ev.getY();
				int current = mHeaderContainer.getHeight();
				// Zooms only when the header row is first and fully at the top, and the finger
				// moves down or the header is already stretched, so pushing up shrinks it before
				// the list scrolls.
				if (mHeaderHeight > 0 && getFirstVisiblePosition() == 0 && mHeaderContainer.getTop() >= 0
						&& (dy > 0 || current > mHeaderHeight)) {
					// Half the finger distance, clamped to the natural height and the maximum:
					// natural 300, current 300, dy 40 gives 320; dy -100 at 320 gives 300.
					int height = (int) Math.max(mHeaderHeight, Math.min(mHeaderHeight * MAX_ZOOM, current + dy / 2));
					setHeaderHeight(height);
					// Consuming the event keeps the list from scrolling while stretched; at the
					// natural height the event falls through to normal scrolling.
					if (height > mHeaderHeight) {
						return true;
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mLastY = -1;
				if (mHeaderHeight > 0 && mHeaderContainer.getHeight() > mHeaderHeight) {
					resetHeaderHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = height;
		mHeaderContainer.setLayoutParams(lp);
	}

	/** 松手后头部弹回原高度 */
	private void resetHeaderHeight() {
		mResetAnimator = ValueAnimator.ofInt(mHeaderContainer.getHeight(), mHeaderHeight);
		mResetAnimator.setDuration(200);
		mResetAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				// Returning to WRAP_CONTENT at the end lets onLayout sample the natural height
				// again and lets the header follow later content changes.
				setHeaderHeight(value <= mHeaderHeight ? LayoutParams.WRAP_CONTENT : value);
			}
		});
		mResetAnimator.start();
	}

	public interface OnHeadViewStatusListener {
		void onHeaderViewVisibility();

		void onHeaderViewInvisibility();
	}
}
