/*
 * Clickable text span that keeps the framework's link colour but draws no underline; subclasses
 * supply the click action.
 */
package com.lorrimex.android.kone.spannable;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * 可点击的文字（如回复里的昵称），不加下划线；子类实现onClick
 */
public abstract class SpannableClickable extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // The base call applies link colour and underline, so the underline must be turned off
        // after it.
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
