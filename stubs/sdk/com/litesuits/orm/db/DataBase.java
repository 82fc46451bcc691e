// Stand-in for LiteOrm's com.litesuits.orm.db.DataBase (not served by Maven Central): saves, queries, updates and deletes
// annotated entities in one SQLite file (android.database.sqlite), values bound as parameters.
package com.litesuits.orm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.impl.SQLStatement;
import com.litesuits.orm.db.impl.SQLiteHelper;
import com.litesuits.orm.db.model.ConflictAlgorithm;
import com.litesuits.orm.log.OrmLog;

import java.util.ArrayList;
import java.util.Collection;

public class DataBase {
	private static final String TAG = "DataBase";
	private final SQLiteHelper helper;
	private final TableManager tableManager = new TableManager();

	protected DataBase(DataBaseConfig config) {
		helper = new SQLiteHelper(config.context, config.dbName, config.dbVersion, config.onUpdateListener);
	}

	public SQLiteDatabase getReadableDatabase() {
		return helper.getReadableDatabase();
	}

	public SQLiteDatabase getWritableDatabase() {
		return helper.getWritableDatabase();
	}

	public TableManager getTableManager() {
		return tableManager;
	}

	/** closes the file; the next call opens it again */
	public synchronized void close() {
		helper.close();
		tableManager.clear();
	}

	/** inserts the entity, replacing a row with the same key; returns the row id */
	public synchronized long save(Object entity) {
		return insert(entity, ConflictAlgorithm.Replace);
	}

	/** saves every entity in one transaction; returns how many were saved */
	public synchronized int save(Collection<?> collection) {
		return new SQLStatement(null, ConflictAlgorithm.Replace).execInsertCollection(getWritableDatabase(), collection, tableManager);
	}

	public synchronized long insert(Object entity, ConflictAlgorithm algorithm) {
		SQLiteDatabase db = getWritableDatabase();
		tableManager.checkOrCreateTable(db, entity.getClass());
		return SQLStatement.insert(db, entity, algorithm);
	}

	/** writes every column of the entity to the row with its key; returns the rows changed */
	public synchronized int update(Object entity) {
		SQLiteDatabase db = getWritableDatabase();
		tableManager.checkOrCreateTable(db, entity.getClass());
		TableManager.EntityTable table = TableManager.getTable(entity.getClass());
		StringBuilder sql = new StringBuilder("UPDATE ").append(TableManager.quote(table.name)).append(" SET ");
		for (int i = 0; i < table.columns.size(); i++) {
			sql.append(i == 0 ? "" : ", ").append(TableManager.quote(table.columns.get(i))).append(" = ?");
		}
		sql.append(" WHERE ").append(TableManager.quote(keyColumn(table))).append(" = ?");
		SQLiteStatement statement = db.compileStatement(sql.toString());
		try {
			int i = 0;
			for (; i < table.fields.size(); i++) {
				TableManager.bind(statement, i + 1, table.getValue(table.fields.get(i), entity));
			}
			TableManager.bind(statement, i + 1, table.getValue(table.key, entity));
			OrmLog.i(TAG, sql.toString());
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	/** deletes the row with the entity's key; returns the rows deleted */
	public synchronized int delete(Object entity) {
		TableManager.EntityTable table = TableManager.getTable(entity.getClass());
		String sql = "DELETE FROM " + TableManager.quote(table.name) + " WHERE " + TableManager.quote(keyColumn(table)) + " = ?";
		SQLiteDatabase db = getWritableDatabase();
		if (!TableManager.isTableExist(db, table.name)) {
			return 0;
		}
		SQLiteStatement statement = db.compileStatement(sql);
		try {
			TableManager.bind(statement, 1, table.getValue(table.key, entity));
			OrmLog.i(TAG, sql);
			return statement.executeUpdateDelete();
		} finally {
			statement.close();
		}
	}

	/** deletes all rows of the class's table */
	public synchronized int delete(Class<?> claxx) {
		return deleteAll(claxx);
	}

	/** deletes all rows of the class's table; returns how many */
	public synchronized int deleteAll(Class<?> claxx) {
		String name = TableManager.getTable(claxx).name;
		SQLiteDatabase db = getWritableDatabase();
		if (!TableManager.isTableExist(db, name)) {
			return 0;
		}
		OrmLog.i(TAG, "DELETE FROM " + name);
		return db.delete(TableManager.quote(name), null, null);
	}

	/** all rows of the class's table (empty when the table does not exist) */
	public <T> ArrayList<T> query(Class<T> claxx) {
		return query(new QueryBuilder<T>(claxx));
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> ArrayList<T> query(QueryBuilder<T> builder) {
		ArrayList<T> list = new ArrayList<T>();
		TableManager.EntityTable table = TableManager.getTable(builder.getQueryClass());
		SQLiteDatabase db = getReadableDatabase();
		if (!TableManager.isTableExist(db, table.name)) {
			return list;
		}
		String sql = builder.createQuerySql();
		OrmLog.i(TAG, sql);
		Cursor cursor = db.rawQuery(sql, builder.getWhereArgs());
		try {
			while (cursor.moveToNext()) {
				list.add((T) table.fromCursor(cursor));
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	public <T> long queryCount(Class<T> claxx) {
		return queryCount(new QueryBuilder<T>(claxx));
	}

	/** the number of rows that the builder's where matches (0 when the table does not exist) */
	public synchronized long queryCount(QueryBuilder<?> builder) {
		SQLiteDatabase db = getReadableDatabase();
		if (!TableManager.isTableExist(db, TableManager.getTable(builder.getQueryClass()).name)) {
			return 0;
		}
		String sql = builder.createCountSql();
		OrmLog.i(TAG, sql);
		Cursor cursor = db.rawQuery(sql, builder.getWhereArgs());
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private static String keyColumn(TableManager.EntityTable table) {
		if (table.key == null) {
			throw new IllegalArgumentException(table.claxx.getName() + " has no primary key");
		}
		return table.keyColumn;
	}
}
