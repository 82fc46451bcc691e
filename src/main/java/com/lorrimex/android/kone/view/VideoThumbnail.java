/*
 * Adds no behaviour to ImageView beyond the two standard constructors; whatever image it shows is
 * set by its callers.
 */
package com.lorrimex.android.kone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 视频缩略图，由 Glide 从本地视频文件取一帧放入。
 */
public class VideoThumbnail extends ImageView {

	public VideoThumbnail(Context context) {
		super(context);
	}

	public VideoThumbnail(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
