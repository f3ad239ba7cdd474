package com.valvalio.zt4android.application;

import android.app.Application;

import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.webservice.WSClient;

/**
 * 应用入口：初始化用户管理器与网络客户端
 */
public class ZApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		UserManager.init(this);
		WSClient.reset(this);
	}
}
