/*
 * Caches a few app-wide preference values in fields and writes each change back through
 * SharedPreferencesUtils. The fields are filled only by reset(), which replaces the instance and
 * calls load(). An instance made by getInstance() alone keeps Java defaults, e.g. rememberPassWord
 * false instead of load()'s default true. Setters update the field and the stored value together,
 * and edit() and commit() bracket the writes.
 */
package com.valvalio.zt4android.manager;

import com.valvalio.zt4android.utils.SharedPreferencesUtils;

/**
 * SharedPreferences管理者
 *
 */
public class SharedPreferencesManager {
	private static final String SP_CURRENT_USER_PHONE = "app.current.user.phone";//当前登录用户的手机号码
	private static final String SP_REMEMBER_PASSWORD = "app.current.user.rememberPass";//用户是否记住密码
    private static final String SP_SEND_DYNAMIC_COOLDOWN = "app.timer.sendDynamicCoolDown";//发送动态密码冷却是否激活

    private static final String SP_BANNER_VERSION = "app.banner.version";//广告条的版本信息
    private static final String SP_ONE_ANDROID_URL = "app.banner.urlone";//第一广告条数据
    private static final String SP_TWO_ANDROID_URL = "app.banner.urltwo";//第二广告条数据

	private static SharedPreferencesManager instance;

	/**
	 * Creates an instance without calling load(). Once UserManager.init() has called reset(), this
	 * returns the loaded instance that reset() assigned.
	 */
	public static SharedPreferencesManager getInstance() {
		if (instance != null)
			return instance;

		synchronized (SharedPreferencesManager.class) {
			if (instance != null)
				return instance;

			instance = new SharedPreferencesManager();
		}
		return instance;
	}

	private SharedPreferencesUtils preferences;
	/**
	 * Set to null in the constructor and assigned nowhere in this class, so edit() and commit()
	 * act only on preferences.
	 */
	private SharedPreferencesUtils myPreferences;//当前用户的偏好数据

	private String currentUserPhone;//当前登录用户的手机号码
    private String bannerVersion;//广告条的版本信息
    private String bannerUrl1;//第一广告条数据
    private String bannerUrl2;//第二广告条数据
	private boolean rememberPassWord;//用户是否记住密码
	private boolean sendDynamicCoolDown;//发送动态密码冷却是否激活

	/**
	 * Needs UserManager.getInstance() to be non-null, because the constructor reads its context.
	 */
	public static void reset() {
		instance = new SharedPreferencesManager();

		instance.load();
	}

	private SharedPreferencesManager() {
		UserManager userManager = UserManager.getInstance();

		preferences = new SharedPreferencesUtils(userManager.getContext());
		myPreferences = null;
	}

    //加载保存的数据到成员变量
	private void load() {
		currentUserPhone = preferences.getString(SP_CURRENT_USER_PHONE, null);
		rememberPassWord = preferences.getBoolean(SP_REMEMBER_PASSWORD, true);
        sendDynamicCoolDown = preferences.getBoolean(SP_SEND_DYNAMIC_COOLDOWN, false);
        bannerVersion = preferences.getString(SP_BANNER_VERSION, "");
        bannerUrl1 = preferences.getString(SP_ONE_ANDROID_URL, null);
        bannerUrl2 = preferences.getString(SP_TWO_ANDROID_URL, null);
	}

	public SharedPreferencesUtils getPreferences() {
		return preferences;
	}

	public SharedPreferencesUtils getMyPreferences() {
		return myPreferences;
	}

	/**
	 * UserManager.initLogin calls edit(), then a setter, then commit().
	 */
	public void edit() {
		preferences.edit();
		if (myPreferences != null) {
			myPreferences.edit();
		}
	}

	public void commit() {
		preferences.commit();
		if (myPreferences != null) {
			myPreferences.commit();
		}
	}

	/**
	 * Returns the cached field, so a value changed in preferences by other code is seen only after
	 * reset().
	 */
	public String getCurrentUserPhone() {
		return currentUserPhone;
	}

    public String getBannerVersion() {
        return bannerVersion;
    }

    public String getBannerUrl1() {
        return bannerUrl1;
    }

    public String getBannerUrl2() {
        return bannerUrl2;
    }

	public boolean getRememberPassWord() {
		return rememberPassWord;
	}

	/**
	 * Passing null stores null, as UserManager.logout() does.
	 */
	public void setCurrentUserPhone(String currentUserPhone) {
		this.currentUserPhone = currentUserPhone;

		preferences.putString(SP_CURRENT_USER_PHONE, currentUserPhone);
	}

    public void setBannerVersion(String bannerVersion) {
        this.bannerVersion = bannerVersion;

        preferences.putString(SP_BANNER_VERSION, bannerVersion);
    }

    public void setBannerUrl2(String bannerUrl2) {
        this.bannerUrl2 = bannerUrl2;

        preferences.putString(SP_TWO_ANDROID_URL, bannerUrl2);
    }

    public void setBannerUrl1(String bannerUrl1) {
        this.bannerUrl1 = bannerUrl1;

        preferences.putString(SP_ONE_ANDROID_URL, bannerUrl1);
    }

	public void setRememberPassWord(boolean rememberPassWord) {
		this.rememberPassWord = rememberPassWord;

		preferences.putBoolean(SP_REMEMBER_PASSWORD, rememberPassWord);
	}

	public boolean isSendDynamicCoolDown() {
		return sendDynamicCoolDown;
	}

	public void setSendDynamicCoolDown(boolean sendDynamicCoolDown) {
		this.sendDynamicCoolDown = sendDynamicCoolDown;

		preferences.putBoolean(SP_SEND_DYNAMIC_COOLDOWN, this.sendDynamicCoolDown);
	}
}
