// Stand-in for LiteOrm's com.litesuits.orm.db.TableManager (not served by Maven Central): maps annotated entity classes to SQLite
// tables (creating tables and missing columns) and converts field values to and from columns.
package com.litesuits.orm.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.Ignore;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.log.OrmLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TableManager {
	private static final String TAG = "TableManager";
	private static final Map<Class<?>, EntityTable> TABLES = new HashMap<Class<?>, EntityTable>();

	/** tables already checked in this database */
	private final Set<String> checkedTables = new HashSet<String>();

	/**
	 * Creates the entity's table if it does not exist, else adds the columns it lacks.
	 */
	public synchronized void checkOrCreateTable(SQLiteDatabase db, Class<?> claxx) {
		EntityTable table = getTable(claxx);
		if (checkedTables.contains(table.name)) {
			return;
		}
		if (!isTableExist(db, table.name)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(table.name)).append(" (");
			for (int i = 0; i < table.columns.size(); i++) {
				Field field = table.fields.get(i);
				if (i > 0) {
					sql.append(", ");
				}
				sql.append(quote(table.columns.get(i))).append(' ');
				if (field == table.key && table.autoIncrement) {
					sql.append("INTEGER PRIMARY KEY AUTOINCREMENT");
				} else {
					sql.append(sqlType(field.getType()));
					if (field == table.key) {
						sql.append(" PRIMARY KEY");
					}
				}
			}
			sql.append(")");
			OrmLog.i(TAG, sql.toString());
			db.execSQL(sql.toString());
		} else {
			Set<String> existing = new HashSet<String>();
			Cursor cursor = db.rawQuery("PRAGMA table_info(" + quote(table.name) + ")", null);
			try {
				int nameIndex = cursor.getColumnIndex("name");
				while (cursor.moveToNext()) {
					existing.add(cursor.getString(nameIndex).toLowerCase(Locale.ENGLISH));
				}
			} finally {
				cursor.close();
			}
			for (int i = 0; i < table.columns.size(); i++) {
				String column = table.columns.get(i);
				if (!existing.contains(column.toLowerCase(Locale.ENGLISH))) {
					String sql = "ALTER TABLE " + quote(table.name) + " ADD COLUMN " + quote(column) + " " + sqlType(table.fields.get(i).getType());
					OrmLog.i(TAG, sql);
					db.execSQL(sql);
				}
			}
		}
		checkedTables.add(table.name);
	}

	/** forgets the checked tables, e.g. when the database file is closed */
	synchronized void clear() {
		checkedTables.clear();
	}

	public static boolean isTableExist(SQLiteDatabase db, String tableName) {
		Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	public static synchronized EntityTable getTable(Class<?> claxx) {
		EntityTable table = TABLES.get(claxx);
		if (table == null) {
			table = new EntityTable(claxx);
			TABLES.put(claxx, table);
		}
		return table;
	}

	public static String quote(String name) {
		return "\"" + name + "\"";
	}

	private static String sqlType(Class<?> type) {
		if (type == String.class || type == char.class || type == Character.class) {
			return "TEXT";
		}
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class
				|| type == short.class || type == Short.class || type == byte.class || type == Byte.class
				|| type == boolean.class || type == Boolean.class) {
			return "INTEGER";
		}
		if (type == float.class || type == Float.class || type == double.class || type == Double.class) {
			return "REAL";
		}
		return "BLOB";
	}

	/**
	 * Binds a value from {@link EntityTable#getValue} (or a plain argument) to a statement.
	 */
	public static void bind(SQLiteStatement statement, int index, Object value) {
		if (value == null) {
			statement.bindNull(index);
		} else if (value instanceof byte[]) {
			statement.bindBlob(index, (byte[]) value);
		} else if (value instanceof Double || value instanceof Float) {
			statement.bindDouble(index, ((Number) value).doubleValue());
		} else if (value instanceof Number) {
			statement.bindLong(index, ((Number) value).longValue());
		} else {
			statement.bindString(index, value.toString());
		}
	}

	/**
	 * How one entity class is stored: table name from @Table, a column for each instance field
	 * (name from @Column, else the field name) except static, final, transient and @Ignore ones,
	 * primary key from @PrimaryKey, else a field named "id" or "_id" whose value SQLite assigns.
	 */
	public static class EntityTable {
		public final Class<?> claxx;
		public final String name;
		public final List<Field> fields = new ArrayList<Field>();
		public final List<String> columns = new ArrayList<String>();
		public Field key;
		public String keyColumn;
		public boolean autoIncrement;
		private final Map<String, Field> byColumn = new HashMap<String, Field>();

		EntityTable(Class<?> claxx) {
			this.claxx = claxx;
			Table table = claxx.getAnnotation(Table.class);
			// Without @Table this stub names the table after the simple class name, while LiteOrm
			// uses the full class name with its dots replaced by underscores, so tables come out
			// under other names.
			name = table != null ? table.value() : claxx.getSimpleName();
			for (Class<?> c = claxx; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					int mod = field.getModifiers();
					if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || Modifier.isTransient(mod)
							|| field.isSynthetic() || field.getAnnotation(Ignore.class) != null) {
						continue;
					}
					Column column = field.getAnnotation(Column.class);
					String columnName = column != null ? column.value() : field.getName();
					if (byColumn.containsKey(columnName.toLowerCase(Locale.ENGLISH))) {
						continue;
					}
					field.setAccessible(true);
					fields.add(field);
					columns.add(columnName);
					byColumn.put(columnName.toLowerCase(Locale.ENGLISH), field);
					PrimaryKey primaryKey = field.getAnnotation(PrimaryKey.class);
					if (primaryKey != null) {
						key = field;
						keyColumn = columnName;
						autoIncrement = primaryKey.value() == PrimaryKey.AssignType.AUTO_INCREMENT;
					}
				}
			}
			// Picking a field named id or _id as the key is a rule of this stub only; LiteOrm
			// takes the key from @PrimaryKey alone and throws for an entity without one where a
			// primary key is needed.
			if (key == null) {
				for (int i = 0; i < fields.size(); i++) {
					String fieldName = fields.get(i).getName();
					if ("id".equals(fieldName) || "_id".equals(fieldName)) {
						key = fields.get(i);
						keyColumn = columns.get(i);
						Class<?> type = key.getType();
						autoIncrement = type == int.class || type == Integer.class || type == long.class || type == Long.class;
						break;
					}
				}
			}
		}

		/** true when SQLite is to assign this entity's key (auto-increment key still 0 or null) */
		public boolean isKeyUnassigned(Object entity) {
			if (key == null || !autoIncrement) {
				return false;
			}
			Object value = get(key, entity);
			return value == null || ((Number) value).longValue() == 0;
		}

		/** sets the auto-increment key to the row id SQLite gave it */
		public void setKey(Object entity, long rowId) {
			try {
				if (key.getType() == int.class || key.getType() == Integer.class) {
					key.set(entity, (int) rowId);
				} else {
					key.set(entity, rowId);
				}
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		/** the column value of a field: String, Long, Double, byte[] or null */
		public Object getValue(Field field, Object entity) {
			Object value = get(field, entity);
			if (value == null || value instanceof String || value instanceof byte[]) {
				return value;
			}
			if (value instanceof Boolean) {
				return ((Boolean) value) ? 1L : 0L;
			}
			if (value instanceof Float || value instanceof Double) {
				return ((Number) value).doubleValue();
			}
			if (value instanceof Number) {
				return ((Number) value).longValue();
			}
			if (value instanceof Character) {
				return value.toString();
			}
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bytes);
				out.writeObject(value);
				out.close();
				return bytes.toByteArray();
			} catch (Exception e) {
				throw new RuntimeException("cannot store field " + field.getName(), e);
			}
		}

		private static Object get(Field field, Object entity) {
			try {
				return field.get(entity);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}

		/** a new entity filled from the current row; columns with no matching field are skipped */
		public Object fromCursor(Cursor cursor) throws Exception {
			Object entity = newInstance(claxx);
			for (int i = 0; i < cursor.getColumnCount(); i++) {
				Field field = byColumn.get(cursor.getColumnName(i).toLowerCase(Locale.ENGLISH));
				if (field == null || cursor.isNull(i)) {
					continue;
				}
				Class<?> type = field.getType();
				Object value;
				if (type == String.class) {
					value = cursor.getString(i);
				} else if (type == int.class || type == Integer.class) {
					value = cursor.getInt(i);
				} else if (type == long.class || type == Long.class) {
					value = cursor.getLong(i);
				} else if (type == short.class || type == Short.class) {
					value = cursor.getShort(i);
				} else if (type == byte.class || type == Byte.class) {
					value = (byte) cursor.getInt(i);
				} else if (type == boolean.class || type == Boolean.class) {
					value = cursor.getInt(i) != 0;
				} else if (type == float.class || type == Float.class) {
					value = cursor.getFloat(i);
				} else if (type == double.class || type == Double.class) {
					value = cursor.getDouble(i);
				} else if (type == char.class || type == Character.class) {
					String s = cursor.getString(i);
					if (s.length() == 0) {
						continue;
					}
					value = s.charAt(0);
				} else if (type == byte[].class) {
					value = cursor.getBlob(i);
				} else {
					if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
						continue;
					}
					ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(i)));
					try {
						value = in.readObject();
					} finally {
						in.close();
					}
				}
				field.set(entity, value);
			}
			return entity;
		}

		/**
		 * The no-argument constructor, or else the one with the fewest parameters given zeros and
		 * nulls; the fields are then set from the row.
		 */
		private static Object newInstance(Class<?> claxx) throws Exception {
			Constructor<?> best = null;
			for (Constructor<?> c : claxx.getDeclaredConstructors()) {
				if (best == null || c.getParameterTypes().length < best.getParameterTypes().length) {
					best = c;
				}
			}
			best.setAccessible(true);
			Class<?>[] types = best.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				Class<?> t = types[i];
				if (t == boolean.class) {
					args[i] = false;
				} else if (t == char.class) {
					args[i] = (char) 0;
				} else if (t == byte.class) {
					args[i] = (byte) 0;
				} else if (t == short.class) {
					args[i] = (short) 0;
				} else if (t == int.class) {
					args[i] = 0;
				} else if (t == long.class) {
					args[i] = 0L;
				} else if (t == float.class) {
					args[i] = 0f;
				} else if (t == double.class) {
					args[i] = 0d;
				}
			}
			return best.newInstance(args);
		}
	}
}
