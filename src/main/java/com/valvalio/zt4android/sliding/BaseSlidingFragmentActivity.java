/*
 * Replaces the activity's root view with a SlidingMenu and sends every setContentView overload to
 * its content layer and every setBehindContentView overload to its menu layer. onCreate must run
 * before any of these calls, because they all use the SlidingMenu it creates. Menu commands and
 * the back key go to that same SlidingMenu.
 */
package com.valvalio.zt4android.sliding;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * 带侧滑菜单的FragmentActivity基类：内容放在SlidingMenu的上层，菜单放在下层
 */
public class BaseSlidingFragmentActivity extends FragmentActivity implements SlidingActivityBase {

	private SlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new SlidingMenu(this);
		// Calls the superclass version directly, because this class's own setContentView(View)
		// would try to put the SlidingMenu inside itself.
		super.setContentView(mSlidingMenu);
	}

	@Override
	public void setContentView(int id) {
		// The view is inflated with no parent, so the layout root's own layout params are not
		// applied; use the overload that takes params to set them.
		setContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setContentView(View v) {
		mSlidingMenu.setContent(v);
	}

	@Override
	public void setContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		setContentView(v);
	}

	@Override
	public void setBehindContentView(int id) {
		setBehindContentView(getLayoutInflater().inflate(id, null));
	}

	@Override
	public void setBehindContentView(View v) {
		mSlidingMenu.setMenu(v);
	}

	@Override
	public void setBehindContentView(View v, ViewGroup.LayoutParams params) {
		v.setLayoutParams(params);
		setBehindContentView(v);
	}

	@Override
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	@Override
	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showSecondaryMenu() {
		mSlidingMenu.showMenu();
	}

	@Override
	public void showContent() {
		mSlidingMenu.showContent();
	}

	@Override
	public void toggle() {
		mSlidingMenu.toggle();
	}

	/**
	 * 菜单打开时返回键只关闭菜单
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mSlidingMenu.isMenuShowing()) {
			showContent();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 本应用没有ActionBar，内容总是随菜单滑动
	 */
	@Override
	public void setSlidingActionBarEnabled(boolean b) {
	}
}
