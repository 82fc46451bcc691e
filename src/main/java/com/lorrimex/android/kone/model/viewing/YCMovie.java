/*
 * LiteOrm cache row in the yc_movie table for one Douban film record, keyed by douBanId. Gson
 * fills the text and array fields from Douban JSON, while the app sets the ids and name itself.
 * Getters expose the details that get copied onto the matching local movie entity.
 */
package com.lorrimex.android.kone.model.viewing;

import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import java.io.Serializable;

/**
 * 豆瓣影片详情缓存（ycMovie_db.db），Gson 由豆瓣 JSON 填入 summary、year、genres、countries
 */
@Table("yc_movie")
public class YCMovie implements Serializable {
	@Ignore
	private static final long serialVersionUID = 1L;
	/**
	 * Douban id as primary key, so caching the same film again replaces its row.
	 */
	@PrimaryKey(PrimaryKey.AssignType.BY_MYSELF)
	private String douBanId;
	/**
	 * Local movie id set by the app, linking this cache entry back to its local film.
	 */
	private String movieId;
	private String movieName;
	private String year;
	private String summary;
	private String movieImg;
	private String average;
	private String castsStr;
	private String directorStr;
	private String[] genres;
	private String[] countries;

	public void setDouBanId(String douBanId) {
		this.douBanId = douBanId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public void setMovieName(String movieName) {
		this.movieName = movieName;
	}

	public void setYear(String year) {
		this.year = year;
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

	public String getAverage() {
		return average;
	}

	public void setAverage(String average) {
		this.average = average;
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

	public String[] getGenres() {
		return genres;
	}

	public void setGenres(String[] genres) {
		this.genres = genres;
	}

	public void setCountries(String[] countries) {
		this.countries = countries;
	}
}
