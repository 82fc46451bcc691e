/*
 * Describes one song category stored in table song_class, keyed by a caller-assigned name, with id
 * and classId as plain columns; the display name, count and image id are kept in memory only.
 * Equality and hash code rest on id alone, not on the stored key.
 */
package com.lorrimex.android.kone.model.music;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

import java.io.Serializable;

@Table("song_class")
public class SongClassEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	private long id;
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String name;
	private String classId;
	@Ignore
	private String fanyiname;
	@Ignore
	private String count;
	@Ignore
	private int imgID;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public int getImgID() {
		return imgID;
	}

	public void setImgID(int imgID) {
		this.imgID = imgID;
	}

	public String getFanyiname() {
		return fanyiname;
	}

	public void setFanyiname(String fanyiname) {
		this.fanyiname = fanyiname;
	}

	/**
	 * Two categories with the same id are equal whatever their names; null and other types give
	 * false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof SongClassEntity) {
			SongClassEntity item = (SongClassEntity) o;
			return id == item.id;
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		// Folds the high 32 bits into the low ones: id 4294967297 gives 4294967297 ^ 1 =
		// 4294967296, whose int cast is 0.
		return (int) (id ^ (id >>> 32));
	}

	public SongClassEntity(String name, String fanyiname, long id, int imgID) {
		super();
		this.name = name;
		this.fanyiname = fanyiname;
		this.id = id;
		this.imgID = imgID;
	}

}
