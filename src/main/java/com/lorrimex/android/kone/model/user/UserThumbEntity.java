/*
 * Read-only record of one like on the user's work, parsed by Gson, with the liker's id and
 * nickname and the time.
 */
package com.lorrimex.android.kone.model.user;

import java.io.Serializable;

/**
 * 给我点赞的人（new/Likes 的 res，Gson 解析）
 */
public class UserThumbEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String user_id;
	private String audio_id;
	private String nickname;
	private String time;

	public String getUser_id() {
		return user_id;
	}

	public String getAudio_id() {
		return audio_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getTime() {
		return time;
	}
}
