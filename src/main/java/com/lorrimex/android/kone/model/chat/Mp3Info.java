/*
 * Serializable local audio entry built by FindSongs. url holds the MediaStore DATA file path, with
 * title and artist beside it, each settable.
 */
package com.lorrimex.android.kone.model.chat;

import java.io.Serializable;

/**
 * 本地音频文件
 */
public class Mp3Info implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String title;
	private String artist;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}
}
