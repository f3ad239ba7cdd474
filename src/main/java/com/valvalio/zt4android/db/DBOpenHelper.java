/*
 * Opens the app's SQLite database, creating a single user table on first use, and keeps a small
 * cache of compiled statements keyed by names the caller chooses. getStatement returns the cached
 * wrapper when the name is known and refreshes its last-use time. Otherwise it first evicts the
 * entry with the oldest time if ten are already held, then compiles the SQL against the writable
 * database and caches a new wrapper. The name alone is the key, so a later call with the same name
 * but different SQL gets the statement compiled first.
 */
package com.valvalio.zt4android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DBOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME_APPENDIX = ".db";
	private static final int MAX_STMTS = 10;
	/**
	 * Maps each name to its wrapped statement and last-use time. getStatement removes one entry
	 * before adding a new one whenever the map already holds MAX_STMTS.
	 */
	private Map<String, DBStatement> stmtMap = new ConcurrentHashMap<String, DBStatement>();

	public DBOpenHelper(Context context, String dbName) {
		// The file name is built as "ZT4Android_" + dbName + ".db", so each dbName gets its own
		// database file. The schema version stays fixed at 1.
		super(context, "ZT4Android_" + dbName + DB_NAME_APPENDIX, null, 1);
	}

	public DBOpenHelper(Context context) {
		super(context, "ZT4Android" + DB_NAME_APPENDIX, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table user(user_phone text primary key, password text, provider_sign text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public MySQLiteStatement getStatement(String name, String sql) {
		MySQLiteStatement stmt = null;
		DBStatement item = this.stmtMap.get(name);

		if (item != null) {
			item.timestamp = System.currentTimeMillis();
			stmt = item.stmt;
		} else {
			// Cache is full: evict the least recently used statement
			if (this.stmtMap.size() == MAX_STMTS) {
				// Starting at Long.MAX_VALUE makes the first entry the initial candidate. After
				// the loop, key names the entry with the smallest timestamp. For example, times
				// 100, 40 and 70 leave the name stamped 40.
				long timestamp = Long.MAX_VALUE;
				String key = null;

				for (Map.Entry<String, DBStatement> entry : this.stmtMap.entrySet()) {
					if (entry.getValue().timestamp < timestamp) {
						key = entry.getKey();
						timestamp = entry.getValue().timestamp;
					}
				}

				this.stmtMap.remove(key);
			}

			SQLiteDatabase db = getWritableDatabase();
			SQLiteStatement stmt1 = db.compileStatement(sql);

			// If no statement is produced, nothing is cached and the method returns null.
			if (stmt1 != null) {
				item = new DBStatement();
				item.stmt = new MySQLiteStatement(db, stmt1);
				item.timestamp = System.currentTimeMillis();
				this.stmtMap.put(name, item);
				stmt = item.stmt;
			}
		}

		return stmt;
	}

	private class DBStatement {
		MySQLiteStatement stmt;
		long timestamp;
	}
}
