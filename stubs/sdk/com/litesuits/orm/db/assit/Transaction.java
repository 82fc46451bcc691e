// Stand-in for LiteOrm's com.litesuits.orm.db.assit.Transaction (not served by Maven Central): runs a worker inside one SQLite transaction.
package com.litesuits.orm.db.assit;

import android.database.sqlite.SQLiteDatabase;

public class Transaction {

	/**
	 * Commits when the worker returns; rolls back and rethrows when it throws.
	 */
	public static <T> T execute(SQLiteDatabase db, Worker<T> worker) throws Exception {
		db.beginTransaction();
		try {
			T result = worker.doTransaction(db);
			db.setTransactionSuccessful();
			return result;
		} finally {
			db.endTransaction();
		}
	}

	public interface Worker<T> {
		T doTransaction(SQLiteDatabase db) throws Exception;
	}
}
