/*
 * Serializable song record. Gson fills the thirteen String fields from the JSON keys of the same
 * names. The three booleans hold client-side flags that start false when absent from the JSON.
 * Every getter and setter passes its value straight through.
 */
package com.lorrimex.android.kone.model.Song;

import java.io.Serializable;

/**
 * 服务器/盒子的歌曲（Gson 解析），字段名与 JSON 键相同
 */
public class SongEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String song_id;
	private String title;
	private String singer;
	/**
	 * These fields are all String, yet Gson's String adapter also accepts JSON numbers and
	 * booleans. A reply such as "click":12 therefore still parses, as "12".
	 */
	private String number;
	private String spell;
	private String click;
	private String category;
	private String type;
	private String volume;
	private String track;
	private String hd;
	private String language;
	/** 是否为云端歌曲 */
	private boolean cloud;
	/** 列表勾选状态 */
	private boolean select;
	/** 列表按下状态 */
	private boolean pressed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSong_id() {
		return song_id;
	}

	public void setSong_id(String song_id) {
		this.song_id = song_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSinger() {
		return singer;
	}

	public void setSinger(String singer) {
		this.singer = singer;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getSpell() {
		return spell;
	}

	public void setSpell(String spell) {
		this.spell = spell;
	}

	public String getClick() {
		return click;
	}

	public void setClick(String click) {
		this.click = click;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVolume() {
		return volume;
	}

	public void setVolume(String volume) {
		this.volume = volume;
	}

	public String getTrack() {
		return track;
	}

	public void setTrack(String track) {
		this.track = track;
	}

	public String getHd() {
		return hd;
	}

	public void setHd(String hd) {
		this.hd = hd;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public boolean isCloud() {
		return cloud;
	}

	public void setCloud(boolean cloud) {
		this.cloud = cloud;
	}

	public boolean isSelect() {
		return select;
	}

	/**
	 * select is not transient, so list selection state travels with the object when it is
	 * serialized, along with cloud and pressed.
	 */
	public void setSelect(boolean select) {
		this.select = select;
	}

	/**
	 * Named getPressed rather than isPressed, unlike the other two flags; callers must use this
	 * name.
	 */
	public boolean getPressed() {
		return pressed;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}
}
