/*
 * Drives two kinds of view animation: a slide reveal and hide for a content panel that swaps with
 * a gap view, and auto-hiding of a bottom navigation bar as lists or scroll views move. Scroll
 * listeners, touch handling and page changes never animate the footer directly. They add show or
 * hide requests to footAnimList and call checkAnimation. checkAnimation acts only when no footer
 * animation is running and looks only at the latest request. It skips that request if the footer
 * is already in the requested state, then clears the list. Each footer animation's end callback
 * calls checkAnimation again, so requests queued in the meantime are handled. Footer handling
 * exists only when the two-argument constructor supplies the footer view.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ScrollView;

import com.lorrimex.android.kone.R;
import com.lorrimex.android.kone.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DESC:动效集合类
 */
public class KoneAnimationHolder {

    private static String TAG = "KoneAnimationUtil";

    //控制底部是否隐藏
    private boolean isHide = false;
    //控制动画是否展示中
    private boolean isAnimRunning = false;


    private Context mContext;

    /**
     * With this constructor alone, footView and both listeners stay null, so the footer entry
     * points do nothing. isHide tracks the finished hide, and isAnimRunning blocks checkAnimation
     * while a footer animation plays.
     */
    public KoneAnimationHolder(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * 用于动态的通过listener关联底部导航
     *
     * @param context
     * @param footView  底部View
     */
    public KoneAnimationHolder(Context context, View footView) {
        // The listeners are inner classes; they share footAnimList, isHide and checkAnimation with
        // this holder. footAnimList is a synchronized list, so each single add, get and clear call
        // is atomic.
        this(context);
        this.footView = footView;
        this.mFootViewListViewListener = new FootViewListViewListener();
        this.mFootViewScrollViewListener = new FootViewScrollViewListener();
    }

    //展示底部
    private static final int footAnimVisible = 8;

    //隐藏底部
    private static final int footAnimGone = 9;

    private View footView;


    /**
     * footAnimList 用来记录底部栏动画,执行时只按最后一个记录决定显示或隐藏,然后清空.
     * footAnimVisible 显示动画
     * footAnimGone 隐藏动画
     */
    private List<Integer> footAnimList = Collections.synchronizedList(new ArrayList<Integer>());


    /**
     * 底部的滑动动画
     */
    private FootViewListViewListener mFootViewListViewListener;
    /**
     * ON_SCROLL_STATE_CHANGED and ON_SCROLL choose which of this listener's two methods
     * setFootScrollListenerForListView forwards to.
     */
    private FootViewScrollViewListener mFootViewScrollViewListener;


    /**
     * FootViewListViewListener的滑动类型
     */
    public static final int ON_SCROLL_STATE_CHANGED = 0;
    public static final int ON_SCROLL = 1;


    /**
     * 内容进入动画
     *
     * @return
     */
    public Animation footContentInAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.push_up_in);
    }

    /**
     * 内容退出动画
     *
     * @return
     */
    public Animation footContentOutAnimation() {
        return AnimationUtils.loadAnimation(mContext, R.anim.push_up_out);
    }


    /**
     * 开始内容展示动画
     */
    public void startItemMenuShowAnim(final View contentView, final View gapView) {
        // Slides the panel down into place over 200 ms, starting one full height of itself above
        // (-1.0 on Y). The gap view is hidden first, so the two are never visible together.
        TranslateAnimation homePageTranslateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
        homePageTranslateAnimation.setDuration(200);
        if (gapView != null)
            gapView.setVisibility(View.GONE);
        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
            contentView.startAnimation(homePageTranslateAnimation);
        }
    }

    /**
     * 开始内容隐藏动画
     */
    public void startItemMenuHideAnim(final View contentView, final View gapView) {
        // The reverse slide, moving up by the panel's own height. Visibility is swapped only when
        // the animation ends, so the panel stays visible while it moves.
        TranslateAnimation homePageAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        homePageAnimation.setDuration(200);
        homePageAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (contentView != null) {
                    contentView.setVisibility(View.GONE);
                }
                if (gapView != null) {
                    gapView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // With a null content view nothing animates and the gap view keeps its state, since the
        // swap lives in the end callback.
        if (contentView != null)
            contentView.startAnimation(homePageAnimation);
    }

    /**
     * 开启动画监听实现类,用于监听ListView滑动
     *
     * @param scrollType                ScrollViewListener Type
     * @param view                      View
     * @param scrollState               ScrollState
     * @param firstVisibleItem          First Position of Item
     * @param visibleItemCount          VisibleItem Count
     * @param totalItemCount            Total ItemCount
     */
    public void setFootScrollListenerForListView(int scrollType, AbsListView view, int scrollState, int firstVisibleItem,
                                                 int visibleItemCount, int totalItemCount) {
        // The caller passes its AbsListView.OnScrollListener arguments through here. Arguments
        // that the chosen type does not use are ignored, and any other scrollType does nothing.
        if (mFootViewListViewListener != null) {
            if (scrollType == ON_SCROLL_STATE_CHANGED) {
                mFootViewListViewListener.onScrollStateChanged(view, scrollState);
            } else if (scrollType == ON_SCROLL) {
                mFootViewListViewListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }

    }

    /**
     * 开启动画监听实现类,用于监听ScrollView滑动
     *
     * @param view                      View
     * @param motionEvent               MotionEvent
     */
    public void setFootScrollListenerForScrollView(View view, final MotionEvent motionEvent) {
        if (mFootViewScrollViewListener != null) {
            // The view must be a ScrollView with at least one child, because doOnTouch casts it
            // and measures child 0.
            mFootViewScrollViewListener.doOnTouch(view, motionEvent);
        }
    }

    /**
     * ViewPage切换底部导航出现时调用
     */
    public void OnViewPagerChanged() {
        if (footView != null) {
            // Always queues a show request; it animates only if the footer is currently hidden.
            footAnimList.add(footAnimVisible);
            checkAnimation();
        }
    }

    /**
     * 执行动画
     */
    private void checkAnimation() {
        /**
         * 进行动画的对列处理,先判断是否空,如果需要显示并且最后一个任务是显示也不需要处理
         */
        if (!isAnimRunning) {
            // An empty list means nothing has been requested since the last run.
            if (footAnimList.size() == 0)
                return;
            // Only the newest entry counts. For example, with [gone, visible] queued, a hidden
            // footer is shown and the earlier hide is discarded.
            if (footAnimList.get(footAnimList.size() - 1) == footAnimGone) {
                if (!isHide) {
                    footViewOutAnim(footView);
                }
            } else {
                if (isHide) {
                    footViewInAnim(footView);
                }
            }
            // Cleared even when no animation was needed, so old entries never replay. While an
            // animation runs, entries are kept instead and handled from its end callback.
            footAnimList.clear();
        }
    }


    /**
     * 底部隐藏动画
     *
     * @param final_foot_menu_wrap 底部View
     */

    private void footViewOutAnim(final View final_foot_menu_wrap) {
        Animation footAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.main_foot_out_to_bottom);
        footAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view is set to GONE only after the slide-out ends. isHide is set before the
                // re-check, so the next request is judged against the new state.
                final_foot_menu_wrap.clearAnimation();
                final_foot_menu_wrap.setVisibility(View.GONE);
                isHide = true;
                isAnimRunning = false;
                checkAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Marked as running before the animation starts, so any calls made during it only queue
        // requests.
        isAnimRunning = true;
        // fillAfter holds the final frame until clearAnimation runs in the end callback.
        footAnimation.setFillAfter(true);
        final_foot_menu_wrap.startAnimation(footAnimation);

    }

    /**
     * 底部显示动画
     *
     * @param final_foot_menu_wrap 底部View
     */
    private void footViewInAnim(final View final_foot_menu_wrap) {
        Animation footAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.main_foot_in_from_bottom);
        footAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                final_foot_menu_wrap.clearAnimation();
                isAnimRunning = false;
                checkAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Unlike the hide path, isHide is cleared at the start, so a show in progress already
        // counts as visible. A hide request that arrives mid-animation waits in the list until
        // this one ends.
        isHide = false;
        isAnimRunning = true;
        footAnimation.setFillAfter(true);
        // Made visible first, because a GONE view would not draw the slide-in.
        final_foot_menu_wrap.setVisibility(View.VISIBLE);
        final_foot_menu_wrap.startAnimation(footAnimation);

    }

    /**
     * 用于处理滑动和底部导航显示与隐藏的逻辑
     * 通过itemNotFullScreenAnimFlag(未列满一屏的标量)
     * isEmptyListOrFewItem(空List或者少许几条)
     * lastFirstVisibleItemId(上个条目数目)判断是否为空
     * 数目少的判断点是不多于3个
     *
     */
    class FootViewListViewListener {
        /**
         * Set when the last item is visible. When scrolling stops, it makes the footer hide rather
         * than show. lastFirstVisibleItemId holds the first visible position from the previous
         * onScroll. itemNotFullScreenAnimFlag starts at 1 and drops to 0 on a touch scroll.
         */
        boolean isLastRow = false;
        //上一条目
        int lastFirstVisibleItemId = 0;
        //未列满一屏的标量
        int itemNotFullScreenAnimFlag = 1;
        //判空
        boolean isEmptyListOrFewItem = false;

        /**
         * 重写滑动方法,scrollState状态来确定是否显示否则隐藏
         */
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the idle and touch-scroll states are handled. A fling matches no case, so the
            // footer is decided when the list finally settles.
            switch (scrollState) {
                // 当不滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    Logger.d("SCROLL_STATE_IDLE itemNotFullScreenAnimFlag,isEmptyListOrFewItem=" +
                            itemNotFullScreenAnimFlag + "," + isEmptyListOrFewItem);
                    // Acts only after a touch scroll (flag 0) on a list with more than 3 items. At
                    // the last row the footer hides; anywhere else it shows.
                    if (itemNotFullScreenAnimFlag == 0 && !isEmptyListOrFewItem) {
                        Logger.d("滚动停止checkAimation");
                        //判断滚动到底部
                        if (isLastRow) {
                            footAnimList.add(footAnimGone);
                            checkAnimation();
                        } else {
                            footAnimList.add(footAnimVisible);
                            checkAnimation();
                        }
                    } else {
                        Logger.v("isNotOneScreenItem break");
                        break;
                    }
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    Logger.v("SCROLL_STATE_TOUCH_SCROLL");
                    // Re-arms the idle check and the one-time short-list toggle in onScroll.
                    itemNotFullScreenAnimFlag = 0;
                    break;
            }
        }


        /**
         * 重写滑动方法,scroll条目来决定显示的动效
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            Logger.d("onScroll totalItemCount,visibleItemCount=" + totalItemCount + "," + visibleItemCount);
            //如果List为空或者少
            if (totalItemCount <= 3) {
                // Lists of 3 or fewer items never move the footer. The early return also leaves
                // lastFirstVisibleItemId unchanged.
                isEmptyListOrFewItem = true;
                return;
            } else {
                isEmptyListOrFewItem = false;
            }
            // 判断首次显示的条目大于记录的条目，则为上拉,隐藏
            if (firstVisibleItem > lastFirstVisibleItemId) {
                // The first visible position grew, meaning content moved up, so a hide is queued.
                // Equal positions queue nothing.
                isLastRow = false;
                footAnimList.add(footAnimGone);
                checkAnimation();
                // 下滑
            } else if (firstVisibleItem < lastFirstVisibleItemId) {
                // The position shrank as the user scrolled back toward the top, so a show is
                // queued.
                isLastRow = false;
                footAnimList.add(footAnimVisible);
                checkAnimation();
            }

            // True when the last item is visible. For example, first 7, visible 5, total 12: 7 + 5
            // = 12, so the list is at its end and the footer hides. When visible equals total,
            // every item fits on screen.
            if (firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount > 0) {
                isLastRow = true;
                if (visibleItemCount != totalItemCount) {
                    //滑到底部
                    footAnimList.add(footAnimGone);
                    checkAnimation();
                } else {
                    //没有充满一屏
                    if (itemNotFullScreenAnimFlag == 0) {
                        // For a list that fits on one screen, this toggles the footer to the
                        // opposite state once per touch scroll. The increment below sets the flag
                        // back to non-zero.
                        Logger.d("未列满一屏");
                        if (isHide) {
                            footAnimList.add(footAnimVisible);
                            checkAnimation();
                            itemNotFullScreenAnimFlag++;
                        } else {
                            footAnimList.add(footAnimGone);
                            checkAnimation();
                            itemNotFullScreenAnimFlag++;
                        }
                    }
                }
            }
            // Recorded after all the checks, so the next call compares against this call's
            // position.
            lastFirstVisibleItemId = firstVisibleItem;
        }
    }

    /**
     * 用于实现ScrollView滑动时的处理逻辑和底部导航显示与隐藏的逻辑
     * 通过isBottom判断是否滚动到底部
     * lastY记录滚动值判断是否滑动停止，滚动停止且不在底部时显示底部导航
     */


    class FootViewScrollViewListener {
        /**
         * Set once the view is scrolled to its end. Only an upward move clears it. While it is
         * set, the settle poll does not show the footer.
         */
        boolean isBottom = false;
        /**
         * Scroll offset at the previous touch event, used to tell the direction of each move.
         */
        int lastScrollY = 0;
        /**
         * Offset at the previous settle poll; equal readings mean scrolling has stopped.
         */
        int lastY = 0;
        int scrollY;
        int height;
        /**
         * Full height of the ScrollView's child, refreshed on every touch event.
         */
        int scrollViewMeasuredHeight;
        /**
         * The message what value for settle polls; messages with any other what are ignored.
         */
        int touchEventId = -1024;
        /**
         * 内部类Handler方法,用于处理停止滑动刷新操作
         */
        Handler handler = new Handler() {
            // Polls the scroller after the finger lifts until its offset stops changing. It then
            // shows the footer if the footer is hidden and the view is not at the bottom.
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                View scroller = (View) msg.obj;
                int scrollY = scroller.getScrollY();
                int height = scroller.getHeight();
                if (msg.what == touchEventId) {
                    if (lastY == scrollY) {
                        //判断是否滚动到底部
                        if ((scrollY + height) >= scrollViewMeasuredHeight) {
                            // For example, an offset of 1200 plus a viewport of 800 reaches
                            // content of 2000, so the view is at its end.
                            isBottom = true;
                        }
                        // At the end of the content the footer stays hidden; anywhere else, a
                        // settled scroll brings it back.
                        if (isHide && !isBottom) {
                            footAnimList.add(footAnimVisible);
                            checkAnimation();
                        }
                    } else {
                        // Still moving: poll again after 50 ms, longer than a frame, so that the
                        // next reading can differ, and remember this position.
                        handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 50);
                        lastY = scrollY;
                    }

                }
            }
        };

        /**
         * @param view        View的Layout
         * @param motionEvent 触摸事件
         */
        public void doOnTouch(View view, final MotionEvent motionEvent) {
            // Recomputed on every event, because the child's content height can change between
            // gestures.
            scrollViewMeasuredHeight = ((ScrollView) view).getChildAt(0)
                    .getMeasuredHeight();
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    scrollY = view.getScrollY();
                    height = view.getHeight();
                    // Baseline for the direction checks in the moves that follow.
                    lastScrollY = scrollY;
                    break;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:{
                    scrollY = view.getScrollY();
                    height = view.getHeight();
                    lastScrollY = scrollY;
                    // Starts the settle poll 5 ms after release. The first poll compares against
                    // lastY from the previous poll, so a changed offset keeps the polling going.
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(touchEventId, view), 5);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    scrollY = view.getScrollY();
                    height = view.getHeight();
                    // Content moving down queues a hide; moving up queues a show. Equal offsets
                    // queue nothing.
                    if (scrollY > lastScrollY) {
                        //隐藏
                        footAnimList.add(footAnimGone);
                        checkAnimation();
                    }
                    if (scrollY < lastScrollY) {
                        footAnimList.add(footAnimVisible);
                        checkAnimation();
                        // Moving up leaves the end, so the flag is cleared; the end test below can
                        // set it again in the same event.
                        isBottom = false;
                    }
                    if ((scrollY + height) >= scrollViewMeasuredHeight) {
                        isBottom = true;
                    }
                    // Updated on every move, so the direction reflects only the latest step.
                    lastScrollY = scrollY;
                    break;
                }
            }
        }
    }
}
