/*
 * Keeps strokes in an off-screen ARGB bitmap, which onSizeChanged creates once the view has a
 * size. Touch events build a Path, and onTouchEvent draws that path into the bitmap. In pen mode
 * onDraw shows the stroke in progress only on screen until the finger lifts. In eraser mode each
 * event clears pixels directly in the bitmap. applyPaint configures the shared paint from dt, the
 * colour and the width at each touch-down, so changes made in the middle of a stroke take effect
 * on the next stroke.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 涂鸦板：手指画线（颜色、粗细可设），橡皮模式擦掉已画的内容，画好的图由 getBitmap() 取出。
 */
public class DrawPanelView extends View {

	/** 当前模式，调用方直接赋值 */
	public Drawtype dt = Drawtype.tuya;

	/**
	 * Holds everything drawn so far. It is null until the view first gets a positive size, and
	 * touches are ignored until then.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private final Path mPath = new Path();
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
	private final Paint mBitmapPaint = new Paint(Paint.DITHER_FLAG);
	private int mColor = Color.RED;
	/**
	 * Stroke width in pixels. Values below 1 are drawn as 1, and the eraser uses twice the width,
	 * so 14 gives 28.
	 */
	private int mBlock = 14;
	/**
	 * Last touch point, used as the control point of the next curve segment.
	 */
	private float mX, mY;

	public DrawPanelView(Context context) {
		this(context, null);
	}

	public DrawPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColor(int color) {
		mColor = color;
	}

	public void setBlock(int block) {
		mBlock = block;
	}

	/** 清空画板 */
	public void clearAll() {
		mPath.reset();
		if (mBitmap != null) {
			// Clears the pixels to transparent but keeps the bitmap and its size, so drawing can
			// continue at once.
			mBitmap.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	/** 画板上看到的图（背景加涂鸦，与画板同大小） */
	public Bitmap getBitmap() {
		// Renders the whole view, background included, into a new bitmap. A zero-sized view still
		// yields a 1x1 bitmap, because createBitmap rejects zero sizes.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A layout at zero size keeps the old bitmap instead of creating an invalid one.
		if (w > 0 && h > 0) {
			ensureBitmap(w, h);
		}
	}

	private void ensureBitmap(int w, int h) {
		Bitmap old = mBitmap;
		// The new bitmap starts transparent and the old content is copied to its top-left corner.
		// Shrinking therefore crops the old content, and growing leaves empty space at the right
		// and bottom.
		mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mCanvas = new Canvas(mBitmap);
		if (old != null) {
			mCanvas.drawBitmap(old, 0, 0, mBitmapPaint);
		}
	}

	private void applyPaint() {
		if (dt == Drawtype.xiangpi) {
			// 橡皮：清除像素，笔宽为画笔的两倍
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mPaint.setStrokeWidth(Math.max(1, mBlock) * 2);
		} else {
			mPaint.setXfermode(null);
			mPaint.setColor(mColor);
			mPaint.setStrokeWidth(Math.max(1, mBlock));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mBitmap != null) {
			canvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
		}
		// 正在画的一笔（涂鸦模式）先画在屏幕上，抬手后落到位图里
		if (dt == Drawtype.tuya && !mPath.isEmpty()) {
			canvas.drawPath(mPath, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCanvas == null) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				applyPaint();
				mPath.reset();
				mPath.moveTo(x, y);
				// 单击也留下一个点
				mPath.lineTo(x + 0.1f, y + 0.1f);
				mX = x;
				mY = y;
				// Eraser strokes go straight into the bitmap, because onDraw never shows the
				// pending path in eraser mode.
				if (dt == Drawtype.xiangpi) {
					mCanvas.drawPath(mPath, mPaint);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Curves through the previous point and ends at the midpoint between it and the
				// new point. For (0,0) followed by (10,20), the segment ends at (5,10), which
				// smooths the line.
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mX = x;
				mY = y;
				if (dt == Drawtype.xiangpi) {
					// 橡皮直接在位图上擦
					mCanvas.drawPath(mPath, mPaint);
				}
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mPath.lineTo(x, y);
				// Commits the finished stroke to the bitmap, then clears the path so onDraw stops
				// drawing it separately.
				mCanvas.drawPath(mPath, mPaint);
				mPath.reset();
				invalidate();
				return true;
		}
		// Other actions, such as extra pointers, fall through to the default View handling.
		return super.onTouchEvent(event);
	}
}
