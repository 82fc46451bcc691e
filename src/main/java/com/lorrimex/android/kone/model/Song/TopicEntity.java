/*
 * Serializable topic or chart entry filled by Gson. Only id and title have setters, so image,
 * summary and thumb come solely from the parsed JSON and are read as stored.
 */
package com.lorrimex.android.kone.model.Song;

import java.io.Serializable;

/**
 * 专题/排行（get_content_list 的 data，Gson 解析），image、thumb 为相对路径
 */
public class TopicEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String image;
	private String summary;
	private String thumb;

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

	public String getImage() {
		return image;
	}

	public String getSummary() {
		return summary;
	}

	public String getThumb() {
		return thumb;
	}
}
