/*
 * LiteOrm row in the language_class table that pairs a language name with a numeric id. The name
 * is the primary key and is supplied by the app.
 */
package com.lorrimex.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * 语种分类
 */
@Table("language_class")
public class LanguageClassEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	/**
	 * Because the name is the key, two entries with the same name map to the same row.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String name;
	private long id;

	public LanguageClassEntity(String name, long id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public long getId() {
		return id;
	}
}
