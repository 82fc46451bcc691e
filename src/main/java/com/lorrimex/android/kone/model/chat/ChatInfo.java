/*
 * Chat message held in three public fields (content, fromOrTo, type) that are read and written
 * directly, with no accessors.
 */
package com.lorrimex.android.kone.model.chat;

import java.io.Serializable;

/**
 * 聊天消息
 */
public class ChatInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String content;
	public int fromOrTo;
	public int type;


}
