/*
 * A lazily created singleton that holds the version info last saved from the server and compares
 * it with this app's installed versionCode.
 */
package com.valvalio.zt4android.version;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.valvalio.zt4android.domain.Version;

/**
 * 版本更新：保存服务器版本信息，与本应用版本号比较
 */
public class UpdateVersion {

	private static UpdateVersion instance;

	private Context context;
	//服务器上的版本信息
	private Version currentVersion;

	private UpdateVersion(Context context) {
		// Keeps the application context so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
	}

	public static UpdateVersion instance(Context context) {
		if (instance == null) {
			instance = new UpdateVersion(context);
		}
		return instance;
	}

	public UpdateVersion getCurrentVersion() {
		return this;
	}

	public void saveCurrentVersion(Version version) {
		this.currentVersion = version;
	}

	/**
	 * 服务器版本是否比本应用新
	 * @return
	 */
	public boolean checkVersionCode() {
		if (currentVersion == null || currentVersion.getVersion_code() == null
				|| "".equals(currentVersion.getVersion_code())) {
			return false;
		}
		// The server code is parsed as a float and compared with the int code: "12" against 11
		// counts as newer, and a non-numeric code throws NumberFormatException.
		return Float.valueOf(currentVersion.getVersion_code()) > getAppVersionCode();
	}

	/**
	 * @return 0:强制更新 1:可选更新
	 */
	public String getUpdateTag() {
		return currentVersion == null ? null : currentVersion.getUpdate_tag();
	}

	public String getApkUrl() {
		return currentVersion == null ? null : currentVersion.getApk_url();
	}

	/**
	 * 本应用的版本号
	 * @return
	 */
	public int getAppVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			// Returns 0 on failure, so any positive server code then counts as newer.
			return 0;
		}
	}

	/**
	 * 用浏览器打开下载地址
	 * @param url
	 */
	public void openWeb(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// This flag is required because the activity is started from the application context, not
		// from an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
