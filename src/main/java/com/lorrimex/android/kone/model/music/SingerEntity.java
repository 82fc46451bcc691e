/*
 * LiteOrm row in the singer table for a locally stored singer. It holds a name, an initial letter
 * used for grouping and a pin rank used for ordering. It is write-only here.
 */
package com.lorrimex.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * 本地歌手表
 */
@Table("singer")
public class SingerEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	/**
	 * Auto-increment key, so the database fills it on insert and callers leave it unset.
	 */
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	private long id;
	private String name;
	/** 首字母 */
	private String firstName;
	/** 置顶，越大越靠前 */
	private int topid;

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setTopid(int topid) {
		this.topid = topid;
	}
}
