/*
 * Reports whether an active network exists and is connected, and returns false when the system
 * reports no active network.
 */
package com.valvalio.zt4android.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 手机状态检查
 */
public class CheckPhoneStatus {

	/**
	 * 网络是否可用
	 * @param context
	 * @return
	 */
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
