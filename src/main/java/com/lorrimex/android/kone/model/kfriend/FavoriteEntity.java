/*
 * LiteOrm entity stored in the favorite table and keyed by an auto-increment long id. number,
 * userId and sid are persisted columns, though only number can be read back here.
 */
package com.lorrimex.android.kone.model.kfriend;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * 收藏的歌曲
 */
@Table("favorite")
public class FavoriteEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	/**
	 * This class has no accessor for the key; LiteOrm's auto-increment setting governs its value.
	 */
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	private long id;
	private String number;
	private String userId;
	private String sid;

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}
}
