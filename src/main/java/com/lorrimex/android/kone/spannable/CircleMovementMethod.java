/*
 * Movement method that fires a ClickableSpan only when the touch goes down and comes up on it. The
 * span found at ACTION_DOWN is remembered and clicked at ACTION_UP. A flag records whether the
 * press missed every span, so the TextView's own click handler can take it. Events are consumed
 * only while a span is pressed.
 */
package com.lorrimex.android.kone.spannable;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.BaseMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 处理文字里ClickableSpan的点击。按下的位置不在可点击文字上时isPassToTv()为true，
 * 表示这次点击交给TextView自己的点击事件处理。
 */
public class CircleMovementMethod extends BaseMovementMethod {
    /**
     * Starts true, so before any touch the TextView handles its own clicks.
     */
    private boolean isPassToTv = true;
    private ClickableSpan mClickLink;

    public boolean isPassToTv() {
        return isPassToTv;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            mClickLink = findSpan(widget, buffer, event);
            // Recomputed on every press, so a miss after an earlier hit hands control back to the
            // TextView.
            isPassToTv = mClickLink == null;
        } else if (action == MotionEvent.ACTION_UP) {
            ClickableSpan link = mClickLink;
            // Cleared before onClick so that a click handler which throws, or touches the text
            // again, does not leave a stale span.
            mClickLink = null;
            if (link != null) {
                link.onClick(widget);
                return true;
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            mClickLink = null;
        }
        // Returning true after a DOWN on a span keeps the gesture here, so the matching UP
        // arrives; otherwise the event is left for the TextView.
        return mClickLink != null;
    }

    private ClickableSpan findSpan(TextView widget, Spannable buffer, MotionEvent event) {
        // Converts view coordinates into layout coordinates by removing padding and adding scroll.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
        // When spans overlap at that offset, the first one returned wins.
        return links.length > 0 ? links[0] : null;
    }
}
