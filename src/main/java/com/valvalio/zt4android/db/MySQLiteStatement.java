/*
 * Wraps a compiled SQLiteStatement together with the database it came from, and forwards binding,
 * query and reference-count calls unchanged. execute and executeInsert open a transaction of their
 * own only when the database is not already inside one. That way a caller who opened an outer
 * transaction keeps control of commit and rollback. equals, hashCode and toString delegate to the
 * inner statement.
 */
package com.valvalio.zt4android.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class MySQLiteStatement {
	private SQLiteDatabase db;
	private SQLiteStatement stmt;

	public MySQLiteStatement(SQLiteDatabase db, SQLiteStatement stmt) {
		this.db = db;
		this.stmt = stmt;
	}

	public void acquireReference() {
		this.stmt.acquireReference();
	}

	public void bindBlob(int index, byte[] value) {
		this.stmt.bindBlob(index, value);
	}

	public void bindDouble(int index, double value) {
		this.stmt.bindDouble(index, value);
	}

	public void bindLong(int index, long value) {
		this.stmt.bindLong(index, value);
	}

	public void bindNull(int index) {
		this.stmt.bindNull(index);
	}

	public void bindString(int index, String value) {
		this.stmt.bindString(index, value);
	}

	public void clearBindings() {
		this.stmt.clearBindings();
	}

	public void close() {
		this.stmt.close();
	}

	@Override
	public boolean equals(Object o) {
		return this.stmt.equals(o);
	}

	/**
	 * If stmt.execute throws, setTransactionSuccessful is skipped and the finally block ends the
	 * transaction without marking it successful, so the work rolls back. needTrans makes sure only
	 * a transaction begun here is ended here.
	 */
	public void execute() {
		boolean needTrans = false;

		if (!this.db.inTransaction()) {
			this.db.beginTransaction();
			needTrans = true;
		}

		try {
			this.stmt.execute();

			if (needTrans) {
				this.db.setTransactionSuccessful();
			}
		} finally {
			if (needTrans) {
				this.db.endTransaction();
			}
		}
	}

	public long executeInsert() {
		boolean needTrans = false;
		// result stays 0 only when the insert throws. Otherwise it holds what
		// SQLiteStatement.executeInsert returns: the new row id, or -1 when no row was inserted.
		long result = 0;

		if (!this.db.inTransaction()) {
			this.db.beginTransaction();
			needTrans = true;
		}

		try {
			result = this.stmt.executeInsert();

			if (needTrans) {
				this.db.setTransactionSuccessful();
			}
		} finally {
			if (needTrans) {
				this.db.endTransaction();
			}
		}

		return result;
	}

	@Override
	public int hashCode() {
		return this.stmt.hashCode();
	}

	public void releaseReference() {
		this.stmt.releaseReference();
	}

	public long simpleQueryForLong() {
		return this.stmt.simpleQueryForLong();
	}

	public String simpleQueryForString() {
		return this.stmt.simpleQueryForString();
	}

	@Override
	public String toString() {
		return this.stmt.toString();
	}
}
