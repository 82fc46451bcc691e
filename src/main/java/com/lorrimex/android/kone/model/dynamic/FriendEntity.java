/*
 * Serializable search result whose user_id and nickname Gson fills from matching JSON keys. There
 * are no setters.
 */
package com.lorrimex.android.kone.model.dynamic;

import java.io.Serializable;

/**
 * 搜索到的好友（Gson 解析）
 */
public class FriendEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String nickname;

	public String getUser_id() {
		return user_id;
	}

	public String getNickname() {
		return nickname;
	}
}
