/*
 * Draws its text turned 30 degrees counterclockwise around the view's centre by rotating only the
 * canvas around TextView's own drawing; the measured size and touch area stay unrotated.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 斜着显示的文字（商品上的"已作废/已过期"印章）。
 */
public class RotateTextView extends TextView {

	private static final float DEGREES = -30f;

	public RotateTextView(Context context) {
		super(context);
	}

	public RotateTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.rotate(DEGREES, getWidth() / 2f, getHeight() / 2f);
		super.onDraw(canvas);
		canvas.restore();
	}
}
