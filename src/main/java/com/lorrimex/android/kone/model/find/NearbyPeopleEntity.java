/*
 * Serializable entry filled by Gson. Every field, including juli, is a String with only a getter,
 * so values reach callers exactly as the server sent them.
 */
package com.lorrimex.android.kone.model.find;

import java.io.Serializable;

/**
 * 附近的人（Gson 解析），juli 为距离
 */
public class NearbyPeopleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String nickname;
	private String avatar;
	private String sign;
	private String juli;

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

	public String getJuli() {
		return juli;
	}
}
