/*
 * Base class for the music DAOs on the main kone_db.db database. The constructor gets a DataBase
 * from DaoFactory by name and version, passing a listener that logs version changes, and close
 * releases that database by the same name.
 */
package com.lorrimex.android.kone.dao.music;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.lorrimex.android.kone.log.Logger;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.impl.SQLiteHelper;

/**
 * 数据访问基类
 *
 */
public class BaseMusicDao {
    public DataBase dataBase = null;

    public final String dbName = "kone_db.db";
    public final int dbVersion = 2;

    /**
     * Only logs the old and new version; no migration runs here.
     */
    private SQLiteHelper.OnUpdateListener onUpdateListener = new SQLiteHelper.OnUpdateListener() {

        @Override
        public void onUpdate(SQLiteDatabase arg0, int oldVersion, int newVersion) {
            Logger.d("onUpgrade oldVersion,newVersion=" + oldVersion + "," + newVersion);
        }
    };



    /**
     * 创建数据库
     *
     * @param context 上下文
     */
    public BaseMusicDao(Context context) {
        dataBase = DaoFactory.createDatabase(context, dbName, dbVersion, onUpdateListener);
        // The context is stored after the database is created; the field is declared below the
        // constructor.
        this.context = context;
    }

    public Context context;

    public void close() {
        DaoFactory.Close(dbName);
    }

}
