/*
 * Shows HomeFrameFragment inside the R.id.main container of activity_main, then sets up the
 * sliding menu through initSlidingMenu.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;

import com.valvalio.zt4android.Fragment.HomeFrameFragment;

/**
 * 主界面：承载首页四个标签页，右侧为用户信息侧滑菜单
 */
public class MainActivity extends BaseActivity {

	public MainActivity() {
		super(R.string.app_name);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		getSupportFragmentManager().beginTransaction()
				.add(R.id.main, new HomeFrameFragment()).commit();
		// Runs after setContentView, once the layout exists.
		initSlidingMenu();
	}
}
