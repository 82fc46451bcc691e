/*
 * Serializable singer record whose field names, singer_id and name, match the JSON keys, so Gson
 * fills them directly. The setters allow building one by hand.
 */
package com.lorrimex.android.kone.model.Song;

import java.io.Serializable;

/**
 * 服务器的歌手（Gson 解析）
 */
public class SingerEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String singer_id;
	private String name;

	public String getSinger_id() {
		return singer_id;
	}

	public void setSinger_id(String singer_id) {
		this.singer_id = singer_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
