/*
 * Read-only serializable holder for a single display name, with no setter.
 */
package com.lorrimex.android.kone.model.main;

import java.io.Serializable;

/**
 * 标题项
 */
public class TitleEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;

	public String getName() {
		return name;
	}
}
