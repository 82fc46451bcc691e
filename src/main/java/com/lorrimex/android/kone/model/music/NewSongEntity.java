/*
 * Read-only featured item parsed by Gson from a content list. The content field must be split by
 * callers into separate ids before use.
 */
package com.lorrimex.android.kone.model.music;

import java.io.Serializable;

/**
 * 热门影视（get_content_list 的 data，Gson 解析），content 为以 "<br />" 分隔的影片 id
 */
public class NewSongEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String image;
	private String content;

	public String getTitle() {
		return title;
	}

	public String getImage() {
		return image;
	}

	public String getContent() {
		return content;
	}
}
