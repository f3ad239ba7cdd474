/*
 * Reads and writes rows of the user table, keyed by phone number, through the DBOpenHelper
 * obtained from DBOpenManager. Each write fetches a cached statement by a fixed name, binds values
 * by position and executes it. That execution runs in its own transaction unless one is already
 * open. The read uses a plain rawQuery instead. Only insert catches exceptions and logs them, so a
 * duplicate phone number on insert fails quietly, while errors from delete, empty and update reach
 * the caller.
 */
package com.valvalio.zt4android.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.manager.DBOpenManager;

public class UserDao {
	private static final String NAME_INSERT = "user.insert";
	private static final String NAME_DELETE = "user.delete";
	private static final String NAME_DELETE_ALL = "user.delete.all";
	private static final String NAME_UPDATE = "user.update";
	private DBOpenHelper helper;

	private static final String SQL_INSERT = "insert into user(user_phone, password, provider_sign) values(?, ?, ?)";
	private static final String SQL_DELETE = "delete from user where user_phone = ?";
	private static final String SQL_DELETE_ALL = "delete from user";
	private static final String SQL_UPDATE = "update user set password = ?, provider_sign = ? where user_phone = ?";
	private static final String SQL_SELECT = "select password, provider_sign from user where user_phone = ?";

	public UserDao() {
		DBOpenManager dbOpenManager = DBOpenManager.getInstance();
		this.helper = dbOpenManager.getHelper();
	}

	public void insert(UserVO userVO) {
		try {
			MySQLiteStatement stmt = this.helper.getStatement(NAME_INSERT, SQL_INSERT);
			stmt.bindString(1, userVO.getUserPhone());
			stmt.bindString(2, userVO.getPassword());
			stmt.bindString(3, userVO.getProviderSign());
			stmt.execute();
		} catch(Exception e) {
			Log.i("db", e.toString());
		}
	}

	public void delete(String userPhone) {
		MySQLiteStatement stmt = this.helper.getStatement(NAME_DELETE, SQL_DELETE);
		stmt.bindString(1, userPhone);
		stmt.execute();
	}

	public void empty() {
		MySQLiteStatement stmt = this.helper.getStatement(NAME_DELETE_ALL, SQL_DELETE_ALL);
		stmt.execute();
	}

	public void update(UserVO userVO) {
		// Bind positions follow SQL_UPDATE: password first, then provider sign, then the phone
		// number used in the where clause.
		MySQLiteStatement stmt = this.helper.getStatement(NAME_UPDATE, SQL_UPDATE);
		stmt.bindString(1, userVO.getPassword());
		stmt.bindString(2, userVO.getProviderSign());
		stmt.bindString(3, userVO.getUserPhone());
		stmt.execute();
	}

	/**
	 * Returns null when no row matches. user_phone is the primary key, so at most one row can be
	 * read.
	 */
	public UserVO query(String userPhone) {
		UserVO userVO = null;
		SQLiteDatabase db = this.helper.getReadableDatabase();
		Cursor c = db.rawQuery(SQL_SELECT, new String[]{userPhone});

		if(c.moveToNext()) {
			String password = c.getString(0);
			String providerSign = c.getString(1);
			userVO = new UserVO(userPhone, password, providerSign);
		}

		c.close();
		return userVO;
	}
}
