package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * 所有界面的公共父类
 */
public class CommActivity extends Activity {

	/**
	 * 获取当前界面的上下文
	 * 
	 * @return 当前界面
	 */
	public Context getContext() {
		return this;
	}

	/**
	 * 打开指定的界面
	 * 
	 * @param cls 要打开的界面
	 */
	public void startActivity(Class<?> cls) {
		// Opens cls with no extras or flags.
		startActivity(new Intent(this, cls));
	}
}
