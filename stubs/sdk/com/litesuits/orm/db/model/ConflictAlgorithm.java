// Stand-in for LiteOrm's com.litesuits.orm.db.model.ConflictAlgorithm (not served by Maven Central): the SQLite ON CONFLICT rule of an insert.
package com.litesuits.orm.db.model;

public enum ConflictAlgorithm {
	/** a row that clashes on a unique or primary key is deleted, then the new one is inserted */
	Replace(" OR REPLACE ");

	private final String sql;

	ConflictAlgorithm(String sql) {
		this.sql = sql;
	}

	/** the text between INSERT and INTO */
	public String getAlgorithm() {
		return sql;
	}
}
