// Stand-in for LiteOrm's com.litesuits.orm.db.impl.SQLiteHelper (not served by Maven Central): opens the database file and reports version changes.
package com.litesuits.orm.db.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {
	private final OnUpdateListener onUpdateListener;

	public SQLiteHelper(Context context, String name, int version, OnUpdateListener onUpdateListener) {
		super(context, name, null, version);
		this.onUpdateListener = onUpdateListener;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// 表在首次使用时按实体类创建
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (onUpdateListener != null) {
			onUpdateListener.onUpdate(db, oldVersion, newVersion);
		}
	}

	public interface OnUpdateListener {
		void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
	}
}
