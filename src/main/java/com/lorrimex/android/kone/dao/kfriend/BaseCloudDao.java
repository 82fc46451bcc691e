/*
 * Base for DAOs on kone_cloud.db: each instance gets the handle that DaoFactory caches under that
 * name, so all subclasses share one connection, and close() shuts it for every one of them.
 * createTable makes the favorite and record tables if they are missing.
 */
package com.lorrimex.android.kone.dao.kfriend;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.lorrimex.android.kone.dao.DaoFactory;
import com.lorrimex.android.kone.model.kfriend.FavoriteEntity;
import com.lorrimex.android.kone.model.kfriend.RecordEntity;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.impl.SQLiteHelper;

public class BaseCloudDao {
	public Context context;
	public final String dbName = "kone_cloud.db";
	public final int dbVersion = 1;

	public DataBase dataBase;

	public BaseCloudDao(Context context) {
		dataBase = DaoFactory.createDatabase(context, dbName, dbVersion,
				onUpdateListener);
		this.context = context;
	}
	
	public void close(){
		 DaoFactory.Close(dbName);
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener is already set
	 * when the constructor passes it to DaoFactory; it does nothing on upgrade.
	 */
	private SQLiteHelper.OnUpdateListener onUpdateListener = new SQLiteHelper.OnUpdateListener() {
		@Override
		public void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	};

	public void createTable() {
		TableManager table = dataBase.getTableManager();
		SQLiteDatabase mSQLiteDatabase = dataBase.getWritableDatabase();
		table.checkOrCreateTable(mSQLiteDatabase, FavoriteEntity.class);
		table.checkOrCreateTable(mSQLiteDatabase, RecordEntity.class);
	}
}
