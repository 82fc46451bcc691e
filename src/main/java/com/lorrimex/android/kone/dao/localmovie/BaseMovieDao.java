/*
 * Opens the kone_movie.db database for subclasses such as LocalMovieDao, which query through the
 * shared dataBase field. close releases the same database by name through DaoFactory.
 */
package com.lorrimex.android.kone.dao.localmovie;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.impl.SQLiteHelper;

public class BaseMovieDao {
    public Context context;

    public BaseMovieDao(Context context){
        super();
        // The onUpdateListener field is initialized before this constructor body runs, so a
        // non-null callback reaches DaoFactory.createDatabase.
        dataBase= DaoFactory.createDatabase(context,dbName,dbVersion, onUpdateListener);
        this.context=context;
    }

    public DataBase dataBase;
    public final String dbName="kone_movie.db";
    public final int dbVersion=1;

    private SQLiteHelper.OnUpdateListener onUpdateListener = new SQLiteHelper.OnUpdateListener() {
        @Override
        public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    };

    public void close(){
        DaoFactory.Close(dbName);
    }


}
