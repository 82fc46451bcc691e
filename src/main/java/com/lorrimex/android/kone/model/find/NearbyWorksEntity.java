/*
 * Serializable work entry filled by Gson, with its string fields read through getters. img stays a
 * raw Object because its JSON shape varies.
 */
package com.lorrimex.android.kone.model.find;

import java.io.Serializable;

/**
 * 附近的作品（Gson 解析）
 */
public class NearbyWorksEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String user_id;
	private String nickname;
	private String title;
	private String attach;
	private String share;
	private String img2;
	private String juli;
	/** JSON 中可能是路径数组、{path} 数组、"" 或 false */
	private Object img;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTitle() {
		return title;
	}

	public String getAttach() {
		return attach;
	}

	public String getShare() {
		return share;
	}

	public String getImg2() {
		return img2;
	}

	public String getJuli() {
		return juli;
	}

	/**
	 * For a field typed Object, Gson yields an ArrayList for an array, a map for an object, or a
	 * String or Boolean. Callers must check the type before use.
	 */
	public Object getImg() {
		return img;
	}
}
