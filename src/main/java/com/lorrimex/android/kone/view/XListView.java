/*
 * A ListView with a pull-down refresh header and a load-more footer, both driven by one touch
 * handler and the list's own scroll callbacks. Dragging at the top grows the header container's
 * layout height, and dragging at the bottom grows the footer content's bottom margin, each by the
 * finger distance divided by 1.8. On release, passing the header's full height or the 50 dp footer
 * threshold switches to loading and calls the listener, and the stretch animates back.
 * mPullRefreshing and mPullLoading stay set until the caller's stopRefresh or stopLoadMore, and
 * while they are set the same callback is not fired again.
 */
package com.lorrimex.android.kone.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorrimex.android.kone.R;

/**
 * 下拉刷新、上拉（或滚动到底）加载更多的 ListView。
 * 头部（列表第 0 行）平时高度为 0，下拉时露出"下拉刷新/松开刷新数据"，松开后回调 onRefresh；
 * 底部"查看更多"被点击、被上拉或列表停在最后一行时回调 onLoadMore。数据回来后调用方调用 stopRefresh/stopLoadMore。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Duration in milliseconds of the header and footer snap-back animations.
	 */
	private static final int SCROLL_DURATION = 400;
	/**
	 * Damping of finger travel: a 90 px drag grows the header or footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Hint states shared by header and footer: normal, ready to trigger on release, and loading.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	/**
	 * Previous raw Y; -1 means none, and the next event of any action seeds it.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;
	/**
	 * Item count from the last onScroll, header and footer rows included, so count - 1 is the
	 * footer row.
	 */
	private int mTotalItemCount;

	// 头部
	private LinearLayout mHeaderContainer;
	private View mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	private ProgressBar mHeaderProgress;
	/**
	 * Full header content height, read from its layout params, so it is a usable pixel value only
	 * when the header layout gives that view a fixed height; it is the ready threshold and the
	 * height held during a refresh.
	 */
	private int mHeaderViewHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 底部
	private View mFooterView;
	private View mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Footer stretch needed to trigger a load: 50 dp, which is 100 px at density 2.
	 */
	private int mPullLoadMoreDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Set once the footer has been added, so repeated setAdapter calls never add a second footer.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		View headerView = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContainer = (LinearLayout) headerView.findViewById(R.id.xlistview_header_container);
		mHeaderContent = headerView.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) headerView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) headerView.findViewById(R.id.xlistview_header_time);
		mHeaderProgress = (ProgressBar) headerView.findViewById(R.id.xlistview_header_progressbar);
		// The header container's own height decides visibility, so the header is collapsed only if
		// its layout starts the container at height 0.
		mHeaderViewHeight = mHeaderContent.getLayoutParams().height;
		// 列表只有这一个头部，调用方按 position - 1 取数据
		addHeaderView(headerView, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mPullLoadMoreDelta = (int) (50 * context.getResources().getDisplayMetrics().density);
		// Footer content stays hidden until setPullLoadEnable(true).
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，并且要在 setAdapter 之前
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否允许下拉刷新 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the content is hidden; the container height still follows drags while the flag is
		// false only if they get past the mEnablePullRefresh check, which they do not.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否允许加载更多（显示底部"查看更多"） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			mFooterContent.setVisibility(View.GONE);
			mFooterContent.setOnClickListener(null);
		} else {
			// Enabling clears the loading flag so that an earlier unfinished load does not block
			// startLoadMore.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			setFooterState(STATE_NORMAL);
			mFooterContent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/** 刷新完成，收起头部 */
	public void stopRefresh() {
		// Calling it when no refresh is running does nothing, so extra calls are harmless.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多完成 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	/** 头部显示的上次刷新时间 */
	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private void startLoadMore() {
		// Click, release past the threshold and an idle stop at the bottom all reach here; the
		// flag allows one onLoadMore until stopLoadMore.
		if (mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_READY) {
			mHeaderHint.setText(R.string.xlistview_header_hint_ready);
		} else if (state == STATE_LOADING) {
			mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderHint.setText(R.string.xlistview_header_hint_normal);
		}
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		if (state == STATE_READY) {
			mFooterHint.setText(R.string.xlistview_footer_hint_ready);
		} else if (state == STATE_LOADING) {
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
		} else {
			mFooterHint.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private int getFooterBottomMargin() {
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterBottomMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, margin);
		mFooterContent.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// The header height is stored on the layout params and clamped at 0, so upward drags
		// cannot make it negative.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the header row pinned to the top while it grows, so the list does not scroll
		// during the same drag.
		setSelection(0);
	}

	/** 头部弹回：正在刷新时停在完整高度，否则收起 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		// An already collapsed header needs no animation.
		if (height == 0) {
			return;
		}
		// During a refresh a header at or below full height stays where it is; only an
		// overstretched one shrinks back to full height.
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		// Example: full height 60, released at 90: refreshing animates 90 to 60, otherwise 90 to
		// 0.
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		ValueAnimator animator = ValueAnimator.ofInt(height, finalHeight);
		animator.setDuration(SCROLL_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setHeaderVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void updateFooterHeight(float delta) {
		int margin = getFooterBottomMargin() + (int) delta;
		if (!mPullLoading) {
			// The ready state is judged on the unclamped sum; negative values read as normal, and
			// the margin itself is clamped at 0 next.
			setFooterState(margin > mPullLoadMoreDelta ? STATE_READY : STATE_NORMAL);
		}
		setFooterBottomMargin(margin);
	}

	private void resetFooterHeight() {
		int bottomMargin = getFooterBottomMargin();
		// Only a stretched footer is animated back to a zero margin.
		if (bottomMargin > 0) {
			ValueAnimator animator = ValueAnimator.ofInt(bottomMargin, 0);
			animator.setDuration(SCROLL_DURATION);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					setFooterBottomMargin((Integer) animation.getAnimatedValue());
				}
			});
			animator.start();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The refresh branch is checked first, so when the header row and the footer row
				// are both visible a drag works on the header.
				if (mEnablePullRefresh && getFirstVisiblePosition() == 0
						&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && getLastVisiblePosition() == mTotalItemCount - 1
						&& (getFooterBottomMargin() > 0 || deltaY < 0)) {
					updateFooterHeight(-deltaY / OFFSET_RADIO);
				}
				break;
			// UP, CANCEL and any other action end the gesture and reset mLastY.
			default:
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// A refresh starts only if released past full height, for example dragged to
					// 75 with a full height of 60.
					if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
						mPullRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					}
					// Runs after the refreshing flag may have been set, so a new refresh settles
					// at full height instead of collapsing.
					resetHeaderHeight();
				}
				// The footer snaps back only when the footer row is the last visible row.
				if (getLastVisiblePosition() == mTotalItemCount - 1) {
					if (mEnablePullLoad && getFooterBottomMargin() > mPullLoadMoreDelta) {
						startLoadMore();
					}
					resetFooterHeight();
				}
				break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停在最后一行（底部可见）且有数据时自动加载更多
		if (scrollState == SCROLL_STATE_IDLE && mEnablePullLoad && mTotalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == mTotalItemCount - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only the count is kept; the touch handler and onScrollStateChanged compare positions
		// against it.
		mTotalItemCount = totalItemCount;
	}

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
