/*
 * A row container that lays its children side by side, the first exactly as wide as the row and
 * the rest to its right, and reveals the extra width by scrolling its own content horizontally.
 * onLayout derives the menu width from how far the children overflow the row. The intercept and
 * touch handlers turn a mostly horizontal drag into a scrollX clamped between 0 and that width,
 * and release animates to whichever end is nearer. One shared animator lets a new touch or
 * quickClose cancel a running snap.
 */
package com.lorrimex.android.kone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * 左滑显示菜单的列表行：第一个子 View 是行内容（与本控件同宽），其余子 View 是藏在右边的菜单（如"删除"）。
 * 向左滑动拉出菜单，松手时过半则展开，否则收回；quickClose() 立即收回。
 */
public class SwipeMenuLayout extends ViewGroup {

	private ValueAnimator mAnimator;
	private final int mTouchSlop;
	/**
	 * Width the children overflow the row by; 0 when there are no visible menu children, in which
	 * case the intercept test never starts a swipe.
	 */
	private int mMenuWidth;
	/**
	 * mDownX and mDownY anchor the slop test for the whole gesture; mLastX is the previous X used
	 * for incremental scrolling.
	 */
	private float mDownX, mDownY, mLastX;
	private boolean isDragging;

	public SwipeMenuLayout(Context context) {
		this(context, null);
	}

	public SwipeMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/** 立即收起菜单（无动画） */
	public void quickClose() {
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		scrollTo(0, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The row takes the full width offered by the parent, whatever the spec mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			if (i == 0) {
				int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
				child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			} else {
				// Menu children may be as wide as the row at most.
				measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), heightMeasureSpec);
			}
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The row is as tall as its tallest visible child, within the parent's height spec.
		height = resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec);
		// 菜单与内容同高
		int exactHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Shorter children are measured again at the row height so menu buttons fill it:
			// content 120 px and a 48 px button end with the button at 120 px.
			if (child.getVisibility() != GONE && child.getMeasuredHeight() != height) {
				child.measure(MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY), exactHeight);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			child.layout(x, 0, x + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		// Example: a 400 px row, 400 px content and two 80 px buttons give x = 560 and a menu
		// width of 160.
		mMenuWidth = Math.max(0, x - (r - l));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				isDragging = false;
				if (mAnimator != null) {
					mAnimator.cancel();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				float dy = ev.getY() - mDownY;
				// Intercepts only a drag that is past the slop and more horizontal than vertical,
				// so vertical scrolls stay with the parent list and taps reach the children.
				if (mMenuWidth > 0 && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					isDragging = true;
					mLastX = ev.getX();
					// Keeps the enclosing list from taking the gesture once the swipe has started.
					getParent().requestDisallowInterceptTouchEvent(true);
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = mLastX = ev.getX();
				mDownY = ev.getY();
				// Claiming DOWN when no child consumed it keeps the later MOVE and UP events
				// coming here.
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!isDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
					isDragging = true;
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				if (isDragging) {
					// Moving the finger left raises scrollX: last X 300 and now 280 adds 20, and
					// the result is clamped to 0..mMenuWidth.
					int scrollX = (int) (getScrollX() + mLastX - ev.getX());
					scrollTo(Math.max(0, Math.min(mMenuWidth, scrollX)), 0);
				}
				mLastX = ev.getX();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isDragging = false;
				// Snaps to the nearer end: with a 160 px menu, scrollX 81 opens fully and 80
				// closes.
				int target = getScrollX() > mMenuWidth / 2 ? mMenuWidth : 0;
				mAnimator = ValueAnimator.ofInt(getScrollX(), target);
				mAnimator.setDuration(200);
				mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						scrollTo((Integer) animation.getAnimatedValue(), 0);
					}
				});
				mAnimator.start();
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
