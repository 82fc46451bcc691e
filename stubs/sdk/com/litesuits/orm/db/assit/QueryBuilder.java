// Stand-in for LiteOrm's com.litesuits.orm.db.assit.QueryBuilder (not served by Maven Central): builds a SELECT on an entity's
// table; the where values are bound as parameters.
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.TableManager;

public class QueryBuilder<T> {
	private final Class<T> claxx;
	private String[] columns;
	private String where;
	private String[] whereArgs;
	private String orderBy;
	private String limit;

	public QueryBuilder(Class<T> claxx) {
		this.claxx = claxx;
	}

	public Class<T> getQueryClass() {
		return claxx;
	}

	/** the columns to select; all when not set */
	public QueryBuilder<T> columns(String[] columns) {
		this.columns = columns;
		return this;
	}

	/** a condition with "?" for each value of whereArgs (null when it has none) */
	public QueryBuilder<T> where(String where, String[] whereArgs) {
		this.where = where;
		this.whereArgs = whereArgs;
		return this;
	}

	/** the ORDER BY text, e.g. "hit DESC, firstName ASC" */
	public QueryBuilder<T> orderBy(String orderBy) {
		this.orderBy = orderBy;
		return this;
	}

	public QueryBuilder<T> appendOrderAscBy(String column) {
		return appendOrder(column + " ASC");
	}

	public QueryBuilder<T> appendOrderDescBy(String column) {
		return appendOrder(column + " DESC");
	}

	private QueryBuilder<T> appendOrder(String order) {
		orderBy = isEmpty(orderBy) ? order : orderBy + ", " + order;
		return this;
	}

	/** the LIMIT text, "offset,count" or "count" */
	public QueryBuilder<T> limit(String limit) {
		this.limit = limit;
		return this;
	}

	public String[] getWhereArgs() {
		return whereArgs;
	}

	public String createQuerySql() {
		StringBuilder sql = new StringBuilder("SELECT ");
		if (columns == null || columns.length == 0) {
			sql.append("*");
		} else {
			for (int i = 0; i < columns.length; i++) {
				sql.append(i == 0 ? "" : ", ").append(columns[i]);
			}
		}
		sql.append(" FROM ").append(TableManager.quote(TableManager.getTable(claxx).name));
		appendWhere(sql);
		if (!isEmpty(orderBy)) {
			sql.append(" ORDER BY ").append(orderBy);
		}
		if (!isEmpty(limit)) {
			sql.append(" LIMIT ").append(limit);
		}
		return sql.toString();
	}

	/** the COUNT(*) of the rows that the where matches (order and limit do not apply) */
	public String createCountSql() {
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(TableManager.quote(TableManager.getTable(claxx).name));
		appendWhere(sql);
		return sql.toString();
	}

	private void appendWhere(StringBuilder sql) {
		if (!isEmpty(where)) {
			sql.append(" WHERE ").append(where);
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
