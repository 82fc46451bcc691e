/*
 * Carries one song, stored by LiteOrm in table song with the caller-assigned number as key, and
 * passed between Android components as a Parcelable. writeToParcel and CREATOR must handle the
 * same twelve fields in the same order. Cloud, isSelect and isPressed are not parceled, so an
 * unparcelled copy has cloud 0 and both flags false. The two flags are also left out of the
 * database. The display getters pass names through ToolUtil.atConvertDiagonal, and the COL_
 * constants spell field names.
 */
package com.lorrimex.android.kone.model.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrimex.android.kone.util.ToolUtil;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;

@Table("song")
public class SongEntity implements Parcelable {
	/**
	 * Stored as a plain column, not the key; the constructor without it leaves it 0.
	 */
	private long id;
	@Ignore
	private boolean isSelect = false;
	/**
	 * Boxed, so it can be set to null, and getIsPressed then returns null.
	 */
	@Ignore
	private Boolean isPressed = false;
	/**
	 * Key supplied by the caller, not generated, so it must be set before saving.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String number;
	/**
	 * @abstract 伴唱(0原唱,1伴唱)
	 * 
	 */
	private int originalAccompany;
	private String name;
	private int volume;
	private int language;
	private int musicClass;
	private int wordCount;
	private String singer;
	/**
	 * @abstract 首字母
	 * 
	 */
	private String firstName;
	private int hit;
	/**
	 * @abstract 歌曲分类
	 * @ex 1流行 2怀旧歌曲 3视频 4影视 5新歌连唱 6一线歌手
	 * 
	 */
	private int songClass;
	/**
	 * Stored in the database but never parceled and not set by any constructor.
	 */
	private int cloud;
	public static final Creator CREATOR = new Creator() {

		@Override
		public SongEntity createFromParcel(Parcel source) {
			// Reads values back in exactly the order writeToParcel writes them; a mismatch would
			// shift each later value into the wrong field, since the parcel holds no field names.
			SongEntity songEntity = new SongEntity();
			songEntity.id = source.readLong();
			songEntity.number = source.readString();
			songEntity.name = source.readString();
			songEntity.singer = source.readString();
			songEntity.language = source.readInt();
			songEntity.songClass = source.readInt();
			songEntity.originalAccompany = source.readInt();
			songEntity.volume = source.readInt();
			songEntity.musicClass = source.readInt();
			songEntity.wordCount = source.readInt();
			songEntity.firstName = source.readString();
			songEntity.hit = source.readInt();
			return songEntity;
		}

		@Override
		public SongEntity[] newArray(int size) {
			return new SongEntity[size];
		}
	};

	public Boolean getIsPressed() {
		return isPressed;
	}

	public void setIsPressed(Boolean isPressed) {
		this.isPressed = isPressed;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public int getOriginalAccompany() {
		return originalAccompany;
	}

	public void setOriginalAccompany(int originalAccompany) {
		this.originalAccompany = originalAccompany;
	}

	public String getName() {
		return name;
	}

	/**
	 * Converted copy of name; getName itself returns the raw field.
	 */
	public String getDisplayName() {
		return ToolUtil.atConvertDiagonal(name);
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public int getLanguage() {
		return language;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public int getMusicClass() {
		return musicClass;
	}

	public void setMusicClass(int musicClass) {
		this.musicClass = musicClass;
	}

	public int getWordCount() {
		return wordCount;
	}

	public void setWordCount(int wordCount) {
		this.wordCount = wordCount;
	}

	/**
	 * Unlike getName, this returns the converted value, the same as getDisplaySinger, so the raw
	 * singer field has no plain getter.
	 */
	public String getSinger() {
		return ToolUtil.atConvertDiagonal(singer);
	}
	
	public String getDisplaySinger() {
		return ToolUtil.atConvertDiagonal(singer);
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public int getHit() {
		return hit;
	}

	public void setHit(int hit) {
		this.hit = hit;
	}

	public int getSongClass() {
		return songClass;
	}

	public void setSongClass(int songClass) {
		this.songClass = songClass;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public SongEntity(long id, String number, int originalAccompany,
			String name, int volume, int language, int musicClass,
			int wordCount, String singer, String firstName, int hit,
			int songClass, boolean isSelect) {
		super();
		this.id = id;
		this.number = number;
		this.originalAccompany = originalAccompany;
		this.name = name;
		this.volume = volume;
		this.language = language;
		this.musicClass = musicClass;
		this.wordCount = wordCount;
		this.singer = singer;
		this.firstName = firstName;
		this.hit = hit;
		this.songClass = songClass;
		this.isSelect = isSelect;
	}

	/**
	 * Same as the full constructor but without id, which stays 0; cloud and isPressed keep their
	 * defaults in both.
	 */
	public SongEntity(String number, int originalAccompany, String name,
			int volume, int language, int musicClass, int wordCount,
			String singer, String firstName, int hit, int songClass,
			boolean isSelect) {
		super();
		this.number = number;
		this.originalAccompany = originalAccompany;
		this.name = name;
		this.volume = volume;
		this.language = language;
		this.musicClass = musicClass;
		this.wordCount = wordCount;
		this.singer = singer;
		this.firstName = firstName;
		this.hit = hit;
		this.songClass = songClass;
		this.isSelect = isSelect;
	}

	/**
	 * Needed by CREATOR, which fills the fields directly after creating the empty object.
	 */
	public SongEntity() {
		super();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(this.id);
		dest.writeString(this.number);
		dest.writeString(this.name);
		dest.writeString(this.singer);
		dest.writeInt(this.language);
		dest.writeInt(this.songClass);
		dest.writeInt(this.originalAccompany);
		dest.writeInt(this.volume);
		dest.writeInt(this.musicClass);
		dest.writeInt(this.wordCount);
		dest.writeString(this.firstName);
		dest.writeInt(this.hit);
	}

	public int getCloud() {
		return cloud;
	}

	public void setCloud(int cloud) {
		this.cloud = cloud;
	}

	/**
	 * Each constant spells the name of the matching field; cloud, number and id are included,
	 * while isSelect and isPressed are not.
	 */
	public static final String COL_ORIGINALACCOMPANY = "originalAccompany";
	public static final String COL_NAME = "name";
	public static final String COL_VOLUME = "volume";
	public static final String COL_LANGUAGE = "language";
	public static final String COL_MUSICCLASS = "musicClass";
	public static final String COL_WORDCOUNT = "wordCount";
	public static final String COL_SINGER = "singer";
	public static final String COL_FIRSTNAME = "firstName";
	public static final String COL_HIT = "hit";
	public static final String COL_SONGCLASS = "songClass";
	public static final String COL_ID = "id";
	public static final String COL_NUMBER = "number";
	public static final String COL_CLOUD = "cloud";
}
