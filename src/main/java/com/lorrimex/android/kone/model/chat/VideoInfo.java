/*
 * Serializable local video entry holding a file path, a title and a size stored as a long. id is a
 * public field with no accessors; the other three go through getters and setters.
 */
package com.lorrimex.android.kone.model.chat;

import java.io.Serializable;

/**
 * 本地视频文件
 */
public class VideoInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;
	private String filePath;
	private String title;
	private long size;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}
}
