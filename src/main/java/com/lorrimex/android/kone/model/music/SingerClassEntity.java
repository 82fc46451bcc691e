/*
 * LiteOrm row in the singer_class table describing a singer category by display title, sex and
 * area. The app supplies the numeric primary key.
 */
package com.lorrimex.android.kone.model.music;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * 歌手分类
 */
@Table("singer_class")
public class SingerClassEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	/**
	 * Assigned by the app, not the database; the constructor does not set it.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private long id;
	/**
	 * Stored under the column "name" even though the field is called title.
	 */
	@Column("name")
	private String title;
	private String sex;
	/** 地区 */
	private String area;

	public SingerClassEntity(String title, String sex, String area) {
		this.title = title;
		this.sex = sex;
		this.area = area;
	}

	public String getTitle() {
		return title;
	}

	public String getSex() {
		return sex;
	}

	public String getArea() {
		return area;
	}
}
