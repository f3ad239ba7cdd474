/*
 * Runs once per process start: sets up UserManager and resets WSClient with the application
 * context, then registers ConnectionChangeReceiver for connectivity broadcasts for the life of the
 * process.
 */
package com.valvalio.zt4android.application;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.receiver.ConnectionChangeReceiver;
import com.valvalio.zt4android.webservice.WSClient;

/**
 * 应用入口：初始化用户管理器与网络客户端，监听网络恢复
 */
public class ZApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UserManager.init(this);
		WSClient.reset(this);
		registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}
}
