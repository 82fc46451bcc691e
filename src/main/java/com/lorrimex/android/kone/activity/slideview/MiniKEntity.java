/*
 * Serializable record of one recording's id, title and path, filled in by Gson. The fixed
 * serialVersionUID keeps serialized instances readable as long as the fields stay the same.
 */
package com.lorrimex.android.kone.activity.slideview;

import java.io.Serializable;

/**
 * Mini-K 录音（Gson 解析），path 为文件路径或地址
 */
public class MiniKEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String path;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPath() {
		return path;
	}
}
