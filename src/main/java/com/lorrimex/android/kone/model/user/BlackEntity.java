/*
 * Read-only blacklist entry parsed by Gson, holding the blocked user's id, nickname, avatar URL
 * and the time added as a string.
 */
package com.lorrimex.android.kone.model.user;

import java.io.Serializable;

/**
 * 黑名单条目（new/Index_black 的 data，Gson 解析）
 */
public class BlackEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String nickname;
	private String avatar;
	private String add_time;

	public String getId() {
		return id;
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
