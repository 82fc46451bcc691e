/*
 * Read-only holder for one phrase string, with no setter or constructor to fill it.
 */
package com.lorrimex.android.kone.model.chat;

import java.io.Serializable;

/**
 * 常用语
 */
public class WordEntiy implements Serializable {
	private static final long serialVersionUID = 1L;
	private String wordname;

	public String getWordname() {
		return wordname;
	}
}
