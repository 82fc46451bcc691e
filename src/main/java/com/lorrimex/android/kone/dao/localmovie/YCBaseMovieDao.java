/*
 * Opens ycMovie_db.db through DaoFactory for YCMovieDao and exposes it in the shared dataBase
 * field. close releases the same database by name.
 */
package com.lorrimex.android.kone.dao.localmovie;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.impl.SQLiteHelper;

public class YCBaseMovieDao {
    public Context context;

    public YCBaseMovieDao(Context context) {
        super();
        // The onUpdateListener field is already set here because field initializers run before the
        // constructor body.
        dataBase = DaoFactory.createDatabase(context, dbName, dbVersion, onUpdateListener);
        this.context = context;
    }

    public DataBase dataBase;
    public final String dbName = "ycMovie_db.db";
    public final int dbVersion = 1;

    private SQLiteHelper.OnUpdateListener onUpdateListener = new SQLiteHelper.OnUpdateListener() {
        @Override
        public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    };

    public void close() {
        DaoFactory.Close(dbName);
    }
}
