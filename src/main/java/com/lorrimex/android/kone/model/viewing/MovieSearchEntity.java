/*
 * Stores one keyword in table moviesearch together with an integer ltime; COL_KEYWORD and
 * COL_LTIME spell those two field names.
 */
package com.lorrimex.android.kone.model.viewing;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

/**
 * 影视搜索关键词
 * 
 */

@Table("moviesearch")
public class MovieSearchEntity implements Serializable {

	private static final long serialVersionUID = 667831649831001865L;

	/**
	 * Generated by the database on insert, so new entries are saved without setting it.
	 */
	@PrimaryKey(PrimaryKey.AssignType.AUTO_INCREMENT)
	private long id;
	@Ignore
	public static final String COL_KEYWORD = "keyword";
	private String keyword;

	public String getKeyword() {
		return keyword;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public int getLtime() {
		return ltime;
	}

	public void setLtime(int ltime) {
		this.ltime = ltime;
	}

	@Ignore
	public static final String COL_LTIME = "ltime";
	private int ltime;

}
