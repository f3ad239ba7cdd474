/*
 * Turns system connectivity broadcasts into an in-app local broadcast with action CONNECTION_OK,
 * sent only when CheckPhoneStatus.checkNetWorkStatus reports the network usable.
 */
package com.valvalio.zt4android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.valvalio.zt4android.utils.CheckPhoneStatus;

/**
 * 网络状态变化的广播接收者，网络可用时发送本地广播
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {

	/**
	 * Action string that listeners register for with LocalBroadcastManager; nothing is sent when
	 * the network check fails.
	 */
	public static final String CONNECTION_OK = "connectionIsOk";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (CheckPhoneStatus.checkNetWorkStatus(context)) {
			// 调用LocalBroadcastManager.getInstance(context)获取到LocalBroadcastManager的一个实例，再调用其sendBroadcast(Intent)方法，把要发送的Intent传进
			LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(CONNECTION_OK));
		}
	}

}
