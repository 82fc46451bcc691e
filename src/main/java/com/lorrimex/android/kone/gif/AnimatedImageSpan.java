/*
 * A text span that draws an AnimatedGifDrawable inline and keeps it animating. The constructor
 * posts a NextFrame task on a Handler of the constructing thread, and each run advances the
 * drawable and reposts itself after that frame's duration. getSize and draw both take the current
 * frame through getDrawable, so a redraw triggered by the drawable's listener picks up the new
 * frame.
 */
package com.lorrimex.android.kone.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class AnimatedImageSpan extends DynamicDrawableSpan {
	private Drawable	mDrawable;

	/**
	 * The drawable must be an AnimatedGifDrawable, because both NextFrame and getDrawable cast it.
	 * The first advance is posted rather than run, so it happens on a later pass of the looper.
	 */
	public AnimatedImageSpan(Drawable drawable) {
		mDrawable = drawable;
		final Handler mHandler = new Handler();
		mHandler.post(new NextFrame(mHandler, drawable));
	}

	/**
	 * Shows the next frame and posts itself again. It holds the drawable weakly, so that it
	 * stops once the span and its drawable are discarded.
	 */
	private static class NextFrame implements Runnable {
		private final Handler mHandler;
		private final WeakReference<Drawable> mDrawable;

		NextFrame(Handler handler, Drawable drawable) {
			mHandler = handler;
			mDrawable = new WeakReference<Drawable>(drawable);
		}

		@Override
		public void run() {
			Drawable drawable = mDrawable.get();
			if (drawable == null) {
				return;
			}
			((AnimatedGifDrawable) drawable).nextFrame();
			// The next step is timed from the frame just switched to, so a 100 ms frame stays
			// visible 100 ms before the following advance.
			mHandler.postDelayed(this, ((AnimatedGifDrawable) drawable).getFrameDuration());
		}
	}

	@Override
	public Drawable getDrawable() {
		return ((AnimatedGifDrawable) mDrawable).getDrawable();
	}

	/**
	 * Reports the frame's right edge as the width. It raises ascent and top to the frame's height
	 * above the baseline and sets descent and bottom to 0; a 32x24 frame at the origin gives width
	 * 32 and ascent -24.
	 */
	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		Rect rect = getDrawable().getBounds();
		if (fm != null) {
			fm.ascent = -rect.bottom;
			fm.descent = 0;
			fm.top = fm.ascent;
			fm.bottom = 0;
		}

		return rect.right;
	}

	/**
	 * Places the frame's bottom on the line bottom, and for ALIGN_BASELINE lifts it by the paint's
	 * descent. save and restore keep the translation from affecting later drawing.
	 */
	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		Drawable b = getDrawable();
		canvas.save();
		int transY = bottom - b.getBounds().bottom;
		if (mVerticalAlignment == ALIGN_BASELINE) {
			transY -= paint.getFontMetricsInt().descent;
		}

		canvas.translate(x, transY);
		b.draw(canvas);
		canvas.restore();
	}
}
