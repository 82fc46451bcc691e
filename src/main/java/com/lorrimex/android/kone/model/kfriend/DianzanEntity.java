/*
 * Serializable record of a user who liked a work. getDianzanData's ListHandler builds these with
 * Gson from the data array; four string fields, getters only.
 */
package com.lorrimex.android.kone.model.kfriend;

import java.io.Serializable;

/**
 * 作品点赞的人（Gson 解析）
 */
public class DianzanEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String nickname;
	private String avatar;
	private String sign;

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getSign() {
		return sign;
	}
}
