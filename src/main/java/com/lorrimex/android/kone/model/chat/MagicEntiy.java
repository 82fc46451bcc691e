/*
 * Read-only pair of a name and an int image id. No constructor or setter is shown that fills them.
 */
package com.lorrimex.android.kone.model.chat;

import java.io.Serializable;

/**
 * 魔法表情
 */
public class MagicEntiy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String magicname;
	private int imgid;

	public String getMagicname() {
		return magicname;
	}

	public int getImgid() {
		return imgid;
	}
}
