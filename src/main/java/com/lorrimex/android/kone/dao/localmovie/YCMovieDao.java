/*
 * Reads and writes YCMovie rows in ycMovie_db.db, the database opened by YCBaseMovieDao.
 * LocalMovieDao calls getYCMovieByBoubanID to fill in local movie details, while the other methods
 * save, count or replace rows.
 */
package com.lorrimex.android.kone.dao.localmovie;

import android.content.Context;

import com.lorrimex.android.kone.model.viewing.YCMovie;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.model.ConflictAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class YCMovieDao extends YCBaseMovieDao {
    public YCMovieDao(Context context) {
        super(context);
    }

    public void AddSaveYCMovie(YCMovie ycMovie) {
        dataBase.save(ycMovie);

    }

    /**
     * Returns the first row whose douBanId matches, or null when none match or when dataBase is
     * null.
     */
    public YCMovie getYCMovieByBoubanID(String doubanId) {
        QueryBuilder<YCMovie> builder = new QueryBuilder<YCMovie>(YCMovie.class)
                .where("douBanId = ?", new String[]{doubanId});
        List<YCMovie> list = new ArrayList<YCMovie>();
        if (dataBase != null)
            list = dataBase.query(builder);

        if (list.size() > 0) {
            return list.get(0);
        } else {
            return null;
        }

    }

    public void SavaYcMovieList(List<YCMovie> movieList) {
        dataBase.save(movieList);
    }

    public long getAllConut() {
        QueryBuilder<YCMovie> builder = new QueryBuilder<YCMovie>(YCMovie.class);
        return dataBase.queryCount(builder);
    }

    public void insertOrReplace(YCMovie ycMovie) {
        // With Replace, an insert that clashes on a unique or primary key removes the old row and
        // stores this one in its place.
        dataBase.insert(ycMovie, ConflictAlgorithm.Replace);

    }
}
