/*
 * LiteOrm row in the local_movie table that describes one playable film. Each film is keyed by an
 * app-assigned movieId and linked to a Douban entry through douBanId. Persisted fields cover name,
 * year, country, up to three genres, the play instruction and a cloud flag. Fields marked ignored
 * hold details copied from YCMovie at runtime; they are not stored, so they come back null after a
 * reload.
 */
package com.lorrimex.android.kone.model.viewing;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * 本地影片库（kone_movie.db）。summary 至 genres 来自豆瓣（YCMovie），不存表
 */
@Table("local_movie")
public class LocalMovieEntity implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	/**
	 * App-assigned primary key; inserting a second entity with the same id targets the same row.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String movieId;
	private String douBanId;
	private String movieName;
	private String year;
	private String country;
	/**
	 * Three fixed genre columns are stored separately from the genres array below. Setting one
	 * side does not update the other.
	 */
	private String genres1;
	private String genres2;
	private String genres3;
	/** 发给包房点播的内容 */
	private String instruction;
	/** 0 需先下载，1 可直接点播 */
	private int cloud;
	/**
	 * Summary and the ignored fields below are runtime-only copies of Douban data, filled by the
	 * setters after loading.
	 */
	@Ignore
	private String summary;
	@Ignore
	private String movieImg;
	@Ignore
	private String castsStr;
	@Ignore
	private String directorStr;
	@Ignore
	private String average;
	@Ignore
	private String[] genres;

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getDouBanId() {
		return douBanId;
	}

	public void setDouBanId(String douBanId) {
		this.douBanId = douBanId;
	}

	public String getMovieName() {
		return movieName;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setGenres1(String genres1) {
		this.genres1 = genres1;
	}

	public void setGenres2(String genres2) {
		this.genres2 = genres2;
	}

	public void setGenres3(String genres3) {
		this.genres3 = genres3;
	}

	public String getInstruction() {
		return instruction;
	}

	public int getCloud() {
		return cloud;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getMovieImg() {
		return movieImg;
	}

	public void setMovieImg(String movieImg) {
		this.movieImg = movieImg;
	}

	public String getCastsStr() {
		return castsStr;
	}

	public void setCastsStr(String castsStr) {
		this.castsStr = castsStr;
	}

	public String getDirectorStr() {
		return directorStr;
	}

	public void setDirectorStr(String directorStr) {
		this.directorStr = directorStr;
	}

	public void setAverage(String average) {
		this.average = average;
	}

	public String[] getGenres() {
		return genres;
	}

	public void setGenres(String[] genres) {
		this.genres = genres;
	}
}
