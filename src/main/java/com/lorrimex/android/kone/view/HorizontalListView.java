/*
 * Lays out adapter views itself in one row. Drags and flings only accumulate an offset in
 * mPendingDx and request a layout. onLayout then applies the offset through scrollChildren, which
 * shifts the children, recycles those pushed past an edge, fills gaps from the adapter, and clamps
 * both ends so no empty space shows. mFirstPosition and mFirstLeft record where the row starts, so
 * a data change can remove every child and rebuild from the same spot. A fling runs on a Scroller
 * that onLayout polls, and each layout reposts itself until the scroller finishes.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * 横向滚动的列表：条目从左到右排列，手指左右拖动或甩动滚动，点击条目回调 OnItemClickListener。
 * 移出屏幕的条目 View 会回收给适配器复用。
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** 第一个子 View 对应的适配器位置 */
	private int mFirstPosition = 0;
	/** 第一个子 View 的左边位置（没有子 View 时是 mFirstPosition 条目应在的位置） */
	private int mFirstLeft = 0;
	/**
	 * Distance to scroll at the next layout; a positive value moves content left. onLayout
	 * consumes it and resets it to zero.
	 */
	private int mPendingDx = 0;
	/**
	 * Set by adapter changes so that the next layout rebuilds every child view.
	 */
	private boolean mDataChanged = false;
	/**
	 * True once the current gesture has been judged horizontal; from then on touches are
	 * intercepted from the children.
	 */
	private boolean mIsScrolling = false;
	/**
	 * Scroller position already applied, so each layout adds only the change since the previous
	 * frame.
	 */
	private int mLastFlingX;
	private final Scroller mScroller;
	private final GestureDetector mGesture;
	/**
	 * Views removed from the row and handed back to the adapter as convertView. A single queue
	 * serves every view type.
	 */
	private final Queue<View> mRecycled = new LinkedList<View>();

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			// An invalidated data set restarts from the first item.
			mFirstPosition = 0;
			mFirstLeft = 0;
			mDataChanged = true;
			requestLayout();
			invalidate();
		}
	};

	private final Runnable mFlingRunnable = new Runnable() {
		@Override
		public void run() {
			// Each fling frame is one layout pass, which applies the scroller's next step.
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any running fling.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// A first scroll that is more vertical than horizontal is left to the parent. Once
				// horizontal scrolling has started, vertical drift no longer stops it.
				if (!mIsScrolling && Math.abs(distanceX) < Math.abs(distanceY)) {
					return false;
				}
				mIsScrolling = true;
				if (getParent() != null) {
					// Stops an enclosing scrolling parent from taking over the gesture.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				// distanceX is the previous position minus the current one, so dragging left gives
				// a positive value and reveals later items.
				mPendingDx += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastFlingX = 0;
				// Flings from 0 with the velocity negated, so the scroller's X grows in the same
				// direction as mPendingDx. The very wide bounds leave the real clamping to
				// scrollChildren.
				mScroller.fling(0, 0, (int) -velocityX, 0, Integer.MIN_VALUE / 2, Integer.MAX_VALUE / 2, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				Rect rect = new Rect();
				// Child index i corresponds to adapter position mFirstPosition + i.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		mRecycled.clear();
		mFirstPosition = 0;
		mFirstLeft = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// 高度不固定时（如放在 ScrollView 里）取第一个条目的高度
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// Measures item 0 using a view from the recycle queue, then returns that view to the
			// queue.
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			LayoutParams lp = child.getLayoutParams();
			// A fixed positive layout height is used exactly; otherwise the item takes its natural
			// height.
			int hSpec = (lp != null && lp.height > 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), hSpec);
			mRecycled.offer(child);
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
				// Under AT_MOST, the padded height is capped at the size offered.
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged || changed) {
			// 数据变了：从同一位置重新取全部条目
			mDataChanged = false;
			// Keeps the first item's left edge so the rebuilt row lines up where the old one was.
			if (getChildCount() > 0) {
				mFirstLeft = getChildAt(0).getLeft();
			}
			while (getChildCount() > 0) {
				removeAndRecycle(getChildAt(0));
			}
			// Clamps the start position into the new data range; an empty adapter gives max(0, -1)
			// = 0.
			mFirstPosition = Math.max(0, Math.min(mFirstPosition, mAdapter.getCount() - 1));
		}
		if (mAdapter.getCount() == 0) {
			return;
		}
		// Turns the scroller's absolute position into a step: positions 120 and then 150 add 30
		// pixels.
		if (mScroller.computeScrollOffset()) {
			int x = mScroller.getCurrX();
			mPendingDx += x - mLastFlingX;
			mLastFlingX = x;
		}
		int dx = mPendingDx;
		mPendingDx = 0;
		scrollChildren(dx);
		if (!mScroller.isFinished()) {
			post(mFlingRunnable);
		}
	}

	/** dx > 0 时内容向左移（看后面的条目） */
	private void scrollChildren(int dx) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetLeftAndRight(-dx);
		}
		mFirstLeft -= dx;
		// 去掉移出左边的条目
		while (getChildCount() > 0 && getChildAt(0).getRight() <= 0) {
			View child = getChildAt(0);
			mFirstLeft = child.getRight();
			mFirstPosition++;
			removeAndRecycle(child);
		}
		removeRightInvisible();
		// A long scroll can move the position past the data; in that case the row restarts at the
		// last item, placed at the left edge.
		if (mFirstPosition >= mAdapter.getCount()) {
			mFirstPosition = mAdapter.getCount() - 1;
			mFirstLeft = 0;
		}
		// The right side is filled first, then the left, so a backward scroll also adds the items
		// before mFirstPosition.
		fillRight();
		fillLeft();
		removeRightInvisible();

		// 两端不能拉出空白
		if (getChildCount() > 0) {
			View first = getChildAt(0);
			View last = getChildAt(getChildCount() - 1);
			int shift = 0;
			// If the last item is shown and ends before the right edge, the row shifts right to
			// close the gap. For example, width 480 with the last right edge at 400 gives a shift
			// of 80.
			if (mFirstPosition + getChildCount() == mAdapter.getCount() && last.getRight() < getWidth()) {
				shift = getWidth() - last.getRight();
			}
			// That shift must not open a gap left of item 0. With the first left edge at -30, a
			// shift of 80 is reduced to 30, so short lists stay left-aligned.
			if (mFirstPosition == 0 && first.getLeft() + shift > 0) {
				shift = -first.getLeft();
			}
			if (shift != 0) {
				// Reaching either end stops a fling.
				mScroller.forceFinished(true);
				for (int i = 0; i < getChildCount(); i++) {
					getChildAt(i).offsetLeftAndRight(shift);
				}
				// The shift can expose space on either side, so both sides are filled again.
				fillLeft();
				fillRight();
			}
			mFirstLeft = getChildAt(0).getLeft();
		}
	}

	private void fillRight() {
		int count = mAdapter.getCount();
		int nextLeft = getChildCount() > 0 ? getChildAt(getChildCount() - 1).getRight() : mFirstLeft;
		int nextPos = mFirstPosition + getChildCount();
		while (nextLeft < getWidth() && nextPos < count) {
			View child = addItemView(nextPos, -1);
			int w = child.getMeasuredWidth();
			// When rebuilding from an off-screen start, items lying entirely left of 0 are skipped
			// instead of placed.
			if (getChildCount() == 1 && nextLeft + w <= 0) {
				// 仍在屏幕左边之外
				removeAndRecycle(child);
				mFirstPosition++;
			} else {
				layoutItemView(child, nextLeft);
			}
			nextLeft += w;
			nextPos++;
			// While every item so far has been skipped, mFirstLeft tracks the start of the next
			// item.
			if (getChildCount() == 0) {
				mFirstLeft = nextLeft;
			}
		}
	}

	private void fillLeft() {
		int prevRight = getChildCount() > 0 ? getChildAt(0).getLeft() : mFirstLeft;
		while (prevRight > 0 && mFirstPosition > 0) {
			// Index 0 inserts before the current first child, so child order always matches
			// position order.
			View child = addItemView(mFirstPosition - 1, 0);
			int w = child.getMeasuredWidth();
			layoutItemView(child, prevRight - w);
			prevRight -= w;
			mFirstPosition--;
			mFirstLeft = prevRight;
		}
	}

	private void removeRightInvisible() {
		// Keeps at least one child, so mFirstPosition still maps to a view.
		while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
			removeAndRecycle(getChildAt(getChildCount() - 1));
		}
	}

	private View addItemView(int position, int index) {
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams lp = child.getLayoutParams();
		if (lp == null) {
			lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		// Added without requesting another layout, because this runs inside onLayout.
		addViewInLayout(child, index, lp, true);
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Height follows the item's layout params against the inner height; the default
		// MATCH_PARENT fills it.
		int hSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY), 0, lp.height);
		int wSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		child.measure(wSpec, hSpec);
		return child;
	}

	private void layoutItemView(View child, int left) {
		int top = getPaddingTop();
		child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
	}

	private void removeAndRecycle(View child) {
		removeViewInLayout(child);
		mRecycled.offer(child);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// Every gesture starts unclaimed and ends unclaimed on up or cancel.
		if (action == MotionEvent.ACTION_DOWN) {
			mIsScrolling = false;
		}
		// The detector sees every event here, ACTION_DOWN included, so onScroll can judge a drag
		// before the children consume it.
		mGesture.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsScrolling = false;
		}
		// Once the gesture is horizontal, the rest of it goes to onTouchEvent instead of the
		// child.
		return mIsScrolling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// ACTION_DOWN 已在 onInterceptTouchEvent 中交给手势识别
		if (action != MotionEvent.ACTION_DOWN) {
			mGesture.onTouchEvent(ev);
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mIsScrolling = false;
		}
		// Always consuming means touches on empty areas still reach the detector.
		return true;
	}
}
