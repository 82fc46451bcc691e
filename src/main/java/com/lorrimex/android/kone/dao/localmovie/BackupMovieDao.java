/*
 * Keeps a backup copy of local movie rows in its own database file, kone_movie_new.db, which the
 * constructor opens through DaoFactory. Callers clear the table with deletleAllBackupLocalMovie,
 * refill it from a list with saveLocalBackupMovieFormList, and release the database with
 * closeBackupDB, which closes it by file name.
 */
package com.lorrimex.android.kone.dao.localmovie;

import android.content.Context;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.lorrimex.android.kone.model.viewing.LocalMovieEntity;
import com.litesuits.orm.db.DataBase;

import java.util.List;

public class BackupMovieDao {

    public Context mContext;
    public DataBase dataBase = null;
    public final String dbName = "kone_movie_new.db";
    public final int dbVersion = 1;

    public BackupMovieDao (Context context)
    {

        super();
        mContext = context;
        dataBase = DaoFactory.createDatabase(mContext, dbName, dbVersion, null);
    }


    public void deletleAllBackupLocalMovie()
    {
        dataBase.deleteAll(LocalMovieEntity.class);
    }

    public long saveLocalBackupMovieFormList(List<LocalMovieEntity> list)
    {
        return  dataBase.save(list);
    }

    public void closeBackupDB()
    {
        DaoFactory.Close(dbName);
    }
}
