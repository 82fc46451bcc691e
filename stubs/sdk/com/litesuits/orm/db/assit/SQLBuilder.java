// Stand-in for LiteOrm's com.litesuits.orm.db.assit.SQLBuilder (not served by Maven Central): makes the insert statements of entities.
package com.litesuits.orm.db.assit;

import com.litesuits.orm.db.impl.SQLStatement;
import com.litesuits.orm.db.model.ConflictAlgorithm;

public class SQLBuilder {

	/** an insert of this entity */
	public static SQLStatement buildInsertSql(Object entity, ConflictAlgorithm algorithm) {
		return new SQLStatement(entity, algorithm);
	}

	/** an insert for entities of this one's class, run with execInsertCollection */
	public static SQLStatement buildInsertAllSql(Object entity, ConflictAlgorithm algorithm) {
		return new SQLStatement(entity, algorithm);
	}
}
