/*
 * Serializable follow or fan record filled by Gson. Its user_id, nickname, avatar and add_time
 * strings are exposed through getters only.
 */
package com.lorrimex.android.kone.model.kfriend;

import java.io.Serializable;

/**
 * 关注/粉丝（Gson 解析）
 */
public class FansEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String nickname;
	private String avatar;
	private String add_time;

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAdd_time() {
		return add_time;
	}
}
