/*
 * Parses one movie JSON document in the constructor, copying genres, countries, cover image,
 * rating, casts, directors, summary and year into a YCMovie that is saved through YCMovieDao.
 * Selected fields are kept so that getLocalMovie can copy them onto the LocalMovieEntity passed
 * in. If a required key is missing, the JSONException is printed, nothing is saved, and
 * getLocalMovie copies only the fields parsed before the failure.
 */
package com.lorrimex.android.kone.holder;

import android.content.Context;

import com.google.gson.Gson;
import com.lorrimex.android.kone.dao.localmovie.YCMovieDao;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.lorrimex.android.kone.model.viewing.YCMovie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoubanHolder {

    /**
     * Static, so inserts from every instance on any thread pass through this class one at a time.
     */
    private static Object DATA_LOCK = new Object();
    private YCMovieDao mYCMovieDao;

    private LocalMovieEntity mLocalMovieEntity;

    private String movieImg;
    private String[] genresArray;
    private float average;
    private String castsString;
    private String mdirectorString;
    private String mSummary;

    public DoubanHolder(Context context, String json, LocalMovieEntity entity) {
        mYCMovieDao = new YCMovieDao(context);
        this.mLocalMovieEntity = entity;
        try {
            // Each get* call throws if its key is missing, which skips every later step, including
            // the insert.
            JSONObject object = new JSONObject(json);
            // --------电影类型---------(Json)
            JSONArray array = object.getJSONArray("genres");
            genresArray = new String[array.length()];
            for (int i = 0 ; i < array.length() ; i ++ ) {
                // A non-string element raises ClassCastException, which the JSONException catch
                // below does not handle.
                genresArray[i] = (String) array.get(i);
            }
            // --------国家--------(Json)
            JSONArray countries = object.getJSONArray("countries");
            String[] countriesArray = new String[countries.length()];
            for (int i = 0 ; i < countries.length() ; i ++ ) {
                countriesArray[i] = (String) countries.get(i);
            };
            // --------电影图片-------(Json)
            JSONObject imgObject = object.getJSONObject("images");
            movieImg = imgObject.getString("large");
            // --------电影评分-------
            JSONObject average_Object = object.getJSONObject("rating");
            // The rating is narrowed to float; 8.6 later becomes the string "8.6".
            average = (float) average_Object.getDouble("average");
            // --------电影主演-------(Json)
            castsString = object.getJSONArray("casts").toString();
            // --------电影导演-------(Json)
            mdirectorString = object.getJSONArray("directors").toString();
            // --------电影简介------
            mSummary = object.getString("summary");
            // --------电影时间--------
            String year = object.getString("year");
            //缓存电影信息
            YCMovie mMovie = new Gson().fromJson(json, YCMovie.class);
            // Gson fills the movie from the same JSON first, and these setters then overwrite its
            // fields; the entity passed in must be non-null for the movie id link.
            mMovie.setDouBanId(object.getString("id"));
            mMovie.setMovieId(mLocalMovieEntity.getMovieId());
            mMovie.setMovieName(object.getString("title"));
            mMovie.setGenres(genresArray);
            mMovie.setMovieImg(movieImg);
            mMovie.setSummary(mSummary);
            mMovie.setYear(year);
            // If rating parsing failed earlier, the insert never happens; here a rating of 7.5
            // yields "7.5".
            mMovie.setAverage("" + average);
            mMovie.setCountries(countriesArray);
            mMovie.setCastsStr(castsString);
            mMovie.setDirectorStr(mdirectorString);
            synchronized (DATA_LOCK) {
                mYCMovieDao.insertOrReplace(mMovie);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the same entity instance that was passed in, now mutated; after a parse failure, the
     * unparsed fields are null and the rating is "0.0".
     */
    public LocalMovieEntity getLocalMovie() {
        // --------电影简介------
        mLocalMovieEntity.setSummary(mSummary);
        mLocalMovieEntity.setMovieImg(movieImg);
        mLocalMovieEntity.setAverage("" + average);
        mLocalMovieEntity.setCastsStr(castsString);
        mLocalMovieEntity.setDirectorStr(mdirectorString);
        mLocalMovieEntity.setGenres(genresArray);
        return mLocalMovieEntity;
    }

}
