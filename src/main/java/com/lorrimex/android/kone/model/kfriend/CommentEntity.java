/*
 * Serializable comment filled by Gson and listed by WorksHttpUtil.getCommentData through
 * ListHandler. All fields are strings with getters only.
 */
package com.lorrimex.android.kone.model.kfriend;

import java.io.Serializable;

/**
 * 作品评论（Gson 解析）；content 为 Base64，parent 为被回复者昵称
 */
public class CommentEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String judge_id;
	private String nickname;
	private String avatar;
	private String sign;
	private String time;
	private String content;
	/**
	 * parent and parent_id use the same key names that SendComment posts when replying to someone.
	 */
	private String parent;
	private String parent_id;

	public String getId() {
		return id;
	}

	public String getJudge_id() {
		return judge_id;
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

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getParent() {
		return parent;
	}

	public String getParent_id() {
		return parent_id;
	}
}
