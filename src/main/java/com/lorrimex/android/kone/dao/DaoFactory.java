/*
 * Keeps one LiteOrm DataBase per database name in a static map. createDatabase returns the cached
 * instance or builds and stores a new one, and Close closes it and drops the entry, so the next
 * request opens it again. The version and update listener matter only on the first request for a
 * name.
 */
package com.lorrimex.android.kone.dao;

import android.content.Context;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBase;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.impl.SQLiteHelper;

import java.util.HashMap;

public class DaoFactory {
	private static HashMap<String, DataBase> daoMap = new HashMap<String, DataBase>();

	public static DataBase createDatabase(Context context,String databaseName,int version,SQLiteHelper.OnUpdateListener onUpdateListener){
		DataBase dataBase = daoMap.get(databaseName);
		if(dataBase == null){
			DataBaseConfig config = new DataBaseConfig(context, databaseName, version,onUpdateListener);
			dataBase = LiteOrm.newSingleInstance(config);
			daoMap.put(databaseName, dataBase);
		}
		return dataBase;
	}
	
	public static void Close(String databaseName){
		DataBase dataBase = daoMap.get(databaseName);
		if(dataBase != null){
			dataBase.close();
			daoMap.remove(databaseName);
		}
	}
}
