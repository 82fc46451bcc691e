/*
 * Serializable holder for a music category's id, name and action strings. All three are fixed by
 * the constructor, since there are no setters.
 */
package com.lorrimex.android.kone.model.H3;

import java.io.Serializable;

/**
 * H3 盒子歌曲分类
 */
public class H3MusicClassEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String name;
	private String action;

	public H3MusicClassEntity(String id, String name, String action) {
		this.id = id;
		this.name = name;
		this.action = action;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAction() {
		return action;
	}
}
