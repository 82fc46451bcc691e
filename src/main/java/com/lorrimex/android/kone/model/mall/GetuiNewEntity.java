/*
 * Push message record parsed by Gson, with string fields named after the JSON keys. It links to an
 * audio item and that item's owner through two ids. Status is the only field the app can change
 * after parsing.
 */
package com.lorrimex.android.kone.model.mall;

import java.io.Serializable;

/**
 * 个推消息（Gson 解析），status "1" 未读 "2" 已读
 */
public class GetuiNewEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String type;
	private String title;
	private String body;
	private String audio_id;
	private String audio_user_id;
	private String status;

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public String getAudio_id() {
		return audio_id;
	}

	public String getAudio_user_id() {
		return audio_user_id;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * The only setter, so the app can mark a parsed message as read in place instead of fetching
	 * it again.
	 */
	public void setStatus(String status) {
		this.status = status;
	}
}
