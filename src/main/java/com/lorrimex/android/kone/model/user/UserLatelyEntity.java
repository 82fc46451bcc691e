/*
 * Read-only record of one view of the user's work, parsed by Gson, naming the viewer, the audio
 * item and the time.
 */
package com.lorrimex.android.kone.model.user;

import java.io.Serializable;

/**
 * 最近谁看过我的作品（new/Check 的 see，Gson 解析）
 */
public class UserLatelyEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String see_id;
	private String audio_id;
	private String audio_name;
	private String nickname;
	private String add_time;

	public String getSee_id() {
		return see_id;
	}

	public String getAudio_id() {
		return audio_id;
	}

	public String getAudio_name() {
		return audio_name;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAdd_time() {
		return add_time;
	}
}
