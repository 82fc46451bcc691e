/*
 * Decodes a GIF stream into an AnimationDrawable, adding each frame with its own decoder delay. It
 * keeps a current frame index that an outside timer advances through nextFrame, and it notifies
 * the listener after each step so the host can redraw.
 */
package com.lorrimex.android.kone.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class AnimatedGifDrawable extends AnimationDrawable {
	private int			mCurrentIndex	= 0;
	private UpdateListener	mListener;

	/**
	 * The drawable's bounds come from the first frame's bitmap size, and each frame keeps its own
	 * bitmap bounds.
	 */
	public AnimatedGifDrawable(InputStream is, UpdateListener listener) {
		mListener = listener;
		GifDecoder decoder = new GifDecoder();
		decoder.read(is);
		for (int i = 0; i < decoder.getFrameCount(); i++) {
			Bitmap bm = decoder.getFrame(i);
			BitmapDrawable frame = new BitmapDrawable(bm);
			frame.setBounds(0, 0, bm.getWidth(), bm.getHeight());
			addFrame(frame, decoder.getDelay(i));
			if (i == 0)
				setBounds(0, 0, bm.getWidth(), bm.getHeight());
		}
	}
	
	/**
	 * Wraps around modulo the frame count; with 4 frames, index 3 becomes 0.
	 */
	public void nextFrame() {
		mCurrentIndex = (mCurrentIndex + 1) % getNumberOfFrames();
		if (mListener != null)
			mListener.update();
	}
	
	/**
	 * Returns the delay of the current frame, as the decoder supplied it for that index.
	 */
	public int getFrameDuration() {
		return getDuration(mCurrentIndex);
	}
	
	public Drawable getDrawable() {
		return getFrame(mCurrentIndex);
	}

	public interface UpdateListener {
		public void update();
	}
}
