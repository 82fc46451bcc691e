/*
 * Serializable wrapper around one image path, fixed at construction.
 */
package com.lorrimex.android.kone.model.chat;

import java.io.Serializable;

/**
 * 本地图片
 */
public class PhotoItem implements Serializable {
	private static final long serialVersionUID = 1L;
	private String path;

	public PhotoItem(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
