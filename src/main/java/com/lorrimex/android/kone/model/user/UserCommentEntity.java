/*
 * Read-only record of a comment received on one of the user's works, parsed by Gson. The judge_id
 * and parent fields identify the comment and what it replies to.
 */
package com.lorrimex.android.kone.model.user;

import java.io.Serializable;

/**
 * 我收到的评论（new/Comments 的 res，Gson 解析）
 */
public class UserCommentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String audio_id;
	private String judge_id;
	private String nickname;
	private String parent;
	private String time;

	public String getAudio_id() {
		return audio_id;
	}

	public String getJudge_id() {
		return judge_id;
	}

	public String getNickname() {
		return nickname;
	}

	public String getParent() {
		return parent;
	}

	public String getTime() {
		return time;
	}
}
