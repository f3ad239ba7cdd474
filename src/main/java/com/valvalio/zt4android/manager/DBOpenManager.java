/*
 * Opens the system database once, on first use. Each time reset() runs, it also switches a second,
 * per-user database to match the current user stored in SharedPreferencesManager. The constructor
 * reads the context from UserManager and init() reads the phone from SharedPreferencesManager, so
 * both must be set up first. The transaction methods drive both databases in step.
 */
package com.valvalio.zt4android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.valvalio.zt4android.db.DBOpenHelper;
import com.valvalio.zt4android.utils.Java3DESUtil;

/**
 * 数据库管理器，管理系统数据库和当前用户数据库
 *
 */
public class DBOpenManager {
	private static DBOpenManager instance;

	/**
	 * Double-checked creation: the lock, taken on DBOpenHelper.class, is entered only while no
	 * instance exists yet.
	 */
	public static DBOpenManager getInstance() {
		if (instance != null)
			return instance;

		synchronized (DBOpenHelper.class) {
			if (instance != null)
				return instance;

			instance = new DBOpenManager();
		}
		return instance;
	}

	private DBOpenHelper helper;//系统数据库
	private SQLiteDatabase db;//系统数据库

	private DBOpenHelper myHelper;//用户数据库
	private SQLiteDatabase myDB;//用户数据库

	private String lastCurrentUserId;//当前用户ID（手机号码）

	public static void reset() {
		DBOpenManager dbOpenManager = getInstance();
		dbOpenManager.init();
	}

	private DBOpenManager() {
		UserManager userManager = UserManager.getInstance();
		Context context = userManager.getContext();

		helper = new DBOpenHelper(context);
		db = helper.getWritableDatabase();

		myHelper = null;
		myDB = null;
	}

    /**
     * 初始化
     */
    private void init() {
        UserManager userManager = UserManager.getInstance();
        Context context = userManager.getContext();

        SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager.getInstance();
        String currentUserPhone = sharedPreferencesManager.getCurrentUserPhone();//登录用户的手机号码

        //用户切换
        if (lastCurrentUserId != null && (currentUserPhone == null || !lastCurrentUserId.equals(currentUserPhone))) {
            myDB.close();

            myHelper = null;
            myDB = null;
            lastCurrentUserId = null;
        }

        if (currentUserPhone != null && !currentUserPhone.equals(lastCurrentUserId)) {//用户重新登录
            // lastCurrentUserId keeps the stored value as read, while the helper receives the
            // result of decryptThreeDESECB on it.
            myHelper = new DBOpenHelper(context, Java3DESUtil.decryptThreeDESECB(sharedPreferencesManager.getCurrentUserPhone()));
            myDB = myHelper.getWritableDatabase();

            lastCurrentUserId = sharedPreferencesManager.getCurrentUserPhone();
        }
    }

    public DBOpenHelper getHelper() {
        return helper;
    }

    public DBOpenHelper getMyHelper() {
        return myHelper;
    }

    /**
     * Pair this with setTransactionSuccessful() and endTransaction(). The user database joins only
     * if one is open.
     */
    public void beginTransaction() {
        db.beginTransaction();
        if (myDB != null) myDB.beginTransaction();
    }

    public void setTransactionSuccessful() {
        db.setTransactionSuccessful();
        if (myDB != null) myDB.setTransactionSuccessful();
    }

    public void endTransaction() {
        db.endTransaction();
        if (myDB != null) myDB.endTransaction();
    }

}
