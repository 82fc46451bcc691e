// Stand-in for LiteOrm's com.litesuits.orm.db.impl.SQLStatement (not served by Maven Central): an INSERT of an entity's table
// with its values bound as parameters.
package com.litesuits.orm.db.impl;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.TableManager;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.litesuits.orm.log.OrmLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SQLStatement {
	private static final String TAG = "SQLStatement";
	private final Object entity;
	private final ConflictAlgorithm algorithm;

	public SQLStatement(Object entity, ConflictAlgorithm algorithm) {
		this.entity = entity;
		this.algorithm = algorithm;
	}

	/**
	 * Inserts the entity (its table is created or completed first) and returns the new row id,
	 * or -1 when SQLite refused the row.
	 */
	public long execInsert(SQLiteDatabase db) throws Exception {
		new TableManager().checkOrCreateTable(db, entity.getClass());
		return insert(db, entity, algorithm);
	}

	/**
	 * Inserts every entity of the collection in one transaction; returns how many were inserted.
	 */
	public int execInsertCollection(SQLiteDatabase db, Collection<?> list, TableManager tableManager) {
		int count = 0;
		if (list == null || list.isEmpty()) {
			return count;
		}
		db.beginTransaction();
		try {
			for (Object item : list) {
				tableManager.checkOrCreateTable(db, item.getClass());
				if (insert(db, item, algorithm) != -1) {
					count++;
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return count;
	}

	/**
	 * INSERT [OR algorithm] INTO table (columns) VALUES (?, ...); an auto-increment key still 0
	 * is left to SQLite and then set on the entity.
	 */
	public static long insert(SQLiteDatabase db, Object entity, ConflictAlgorithm algorithm) {
		TableManager.EntityTable table = TableManager.getTable(entity.getClass());
		boolean skipKey = table.isKeyUnassigned(entity);
		StringBuilder sql = new StringBuilder("INSERT");
		if (algorithm != null) {
			sql.append(algorithm.getAlgorithm());
		} else {
			sql.append(' ');
		}
		sql.append("INTO ").append(TableManager.quote(table.name)).append(" (");
		StringBuilder marks = new StringBuilder();
		List<Object> values = new ArrayList<Object>();
		for (int i = 0; i < table.fields.size(); i++) {
			if (skipKey && table.fields.get(i) == table.key) {
				continue;
			}
			if (!values.isEmpty()) {
				sql.append(", ");
				marks.append(", ");
			}
			sql.append(TableManager.quote(table.columns.get(i)));
			marks.append('?');
			values.add(table.getValue(table.fields.get(i), entity));
		}
		sql.append(") VALUES (").append(marks).append(")");
		OrmLog.i(TAG, sql.toString());
		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			for (int i = 0; i < values.size(); i++) {
				TableManager.bind(statement, i + 1, values.get(i));
			}
			long rowId = statement.executeInsert();
			if (skipKey && rowId != -1) {
				table.setKey(entity, rowId);
			}
			return rowId;
		} finally {
			statement.close();
		}
	}
}
