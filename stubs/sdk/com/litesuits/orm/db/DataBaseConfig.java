// Stand-in for LiteOrm's com.litesuits.orm.db.DataBaseConfig (not served by Maven Central): file name, version and upgrade listener of a database.
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.impl.SQLiteHelper;

public class DataBaseConfig {
	public Context context;
	public String dbName;
	public int dbVersion;
	public SQLiteHelper.OnUpdateListener onUpdateListener;

	public DataBaseConfig(Context context, String dbName, int dbVersion, SQLiteHelper.OnUpdateListener onUpdateListener) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.dbName = dbName;
		this.dbVersion = dbVersion;
		this.onUpdateListener = onUpdateListener;
	}
}
