/*
 * Read-only holder for one news or message item that Gson fills from JSON. The fields keep the
 * JSON key names, so renaming any field breaks parsing.
 */
package com.lorrimex.android.kone.model.main;

import java.io.Serializable;

/**
 * 消息/新闻（get_content_list 的 data，Gson 解析）
 */
public class NewsEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String content;
	private String add_time;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getAdd_time() {
		return add_time;
	}
}
