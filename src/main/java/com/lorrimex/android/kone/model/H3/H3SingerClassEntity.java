/*
 * Serializable holder for a singer category's name and action. It has no id, and both values are
 * fixed by the constructor.
 */
package com.lorrimex.android.kone.model.H3;

import java.io.Serializable;

/**
 * H3 盒子歌手分类
 */
public class H3SingerClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String action;

	public H3SingerClassEntity(String name, String action) {
		this.name = name;
		this.action = action;
	}

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}
}
