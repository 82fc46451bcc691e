/*
 * Serializable holder for a recording fetched from the box. name, singer and storeName have both
 * accessors, while downloadStatus has a setter but no getter in this class.
 */
package com.lorrimex.android.kone.model.kfriend;

import java.io.Serializable;

/**
 * 包房点播录音（从盒子 FTP 下载）
 */
public class VODRecordEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private String singer;
	private String storeName;
	private int downloadStatus;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getSinger() {
		return singer;
	}

	public String getStoreName() {
		return storeName;
	}

	public void setStoreName(String storeName) {
		this.storeName = storeName;
	}

	public void setDownloadStatus(int downloadStatus) {
		this.downloadStatus = downloadStatus;
	}
}
