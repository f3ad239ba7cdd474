/*
 * Hosts a two-tab screen whose fragments are swapped inside fd_container, keyed by localized title
 * strings that also serve as screen titles. Tab clicks and other callers use setTabSelection,
 * which sets the title and passes the tag to switchFragment. switchFragment detaches the current
 * fragment, attaches or adds the target through one shared transaction, and records the move in
 * the History singleton. The static curFragmentTag and History survive recreation and drive
 * onKeyDown, which walks back through sub-pages before letting the screen close. onDestroy clears
 * History and Agent once the screen finishes.
 */
package com.valvalio.zt4android.activity;

import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvalio.zt4android.Fragment.BaseFragment;
import com.valvalio.zt4android.Fragment.FDJLFragment;
import com.valvalio.zt4android.Fragment.FDMoreFragment;
import com.valvalio.zt4android.Fragment.FDPhotosFragment;
import com.valvalio.zt4android.Fragment.FDSubmitFragment;
import com.valvalio.zt4android.Fragment.FDUserZJFragment;
import com.valvalio.zt4android.Fragment.FDZLFragment;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.manager.Agent;
import com.valvalio.zt4android.utils.History;

public class FeedBackRecordActivity extends FragmentActivity implements
		View.OnClickListener {

	private FragmentManager fragmentManager;
	/**
	 * Shared by the attach and detach helpers; null means no transaction is currently open.
	 */
	private FragmentTransaction mFragmentTransaction;
	public FDZLFragment infoFragment;
	private FDUserZJFragment userFragment;
	private FDPhotosFragment photosFragment;
	private FDSubmitFragment submitFragment;
	private FDJLFragment recordFragment;
	private FDMoreFragment moreFragment;

	/**
	 * Static, so it survives recreation; setCurrentFragment reads it to restore the title.
	 */
	public static String curFragmentTag = null;

	private RadioGroup rg_home_tab_menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_record);
		initViews();
		fragmentManager = getSupportFragmentManager();
		setCurrentFragment();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		CommNavigation.setTitle(this, getString(R.string.fan_dang_zi_liao));
		rg_home_tab_menu = (RadioGroup) findViewById(R.id.fd_rg_tab_menu);
		RadioButton rbtn0 = (RadioButton) rg_home_tab_menu.getChildAt(0);
		RadioButton rbtn1 = (RadioButton) rg_home_tab_menu.getChildAt(1);
		// The first tab starts checked to match the info fragment that setCurrentFragment adds.
		rbtn0.setChecked(true);
		rbtn0.setOnClickListener(this);
		rbtn1.setOnClickListener(this);
	}

	/**
	 * 处理标签点击后的监听
	 * 
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fd_one:
			// Going back to the first tab restores the last recorded sub-page without adding to
			// History. If History's top is the empty string, the info page opens and is recorded
			// instead.
			String tag = History.getInstance().peek();
			if (!"".equals(tag)) {
				setTabSelection(tag, false);
			} else {
				setTabSelection(getString(R.string.fan_dang_zi_liao), true);
			}
			break;
		case R.id.fd_two:
			setTabSelection(getString(R.string.fan_dang_ji_lu), true);
			break;
		default:
			break;
		}

	}

	private void setCurrentFragment() {
		mFragmentTransaction = fragmentManager.beginTransaction();
		// After a recreation (e.g. rotation) the manager has restored the fragments, and the tab
		// shown, its title and History are kept.
		infoFragment = (FDZLFragment) fragmentManager.findFragmentByTag(getString(R.string.fan_dang_zi_liao));
		if (infoFragment == null) {
			infoFragment = new FDZLFragment();
			mFragmentTransaction.add(R.id.fd_container, infoFragment,
					getString(R.string.fan_dang_zi_liao));
			commitTransactions();
			curFragmentTag = getString(R.string.fan_dang_zi_liao);
			// The info tag becomes the first History entry.
			History.getInstance().put(curFragmentTag);
		} else {
			CommNavigation.setTitle(this, curFragmentTag);
		}
	}

	/**
	 * Only a tag equal to one of the six title strings sets a title; any other tag switches
	 * fragments and leaves the title unchanged. The typed fields created here are not what
	 * switchFragment shows, because it looks fragments up by tag through getFragment.
	 */
	public void setTabSelection(String tag, boolean saveHistory) {
		mFragmentTransaction = fragmentManager.beginTransaction();
		if (TextUtils.equals(tag, getString(R.string.fan_dang_zi_liao))) {
			if (infoFragment == null) {
				infoFragment = new FDZLFragment();
			}
			CommNavigation.setTitle(this, getString(R.string.fan_dang_zi_liao));
		} else if (TextUtils.equals(tag, getString(R.string.fan_dang_ji_lu))) {
			if (recordFragment == null) {
				recordFragment = new FDJLFragment();
			}
			CommNavigation.setTitle(this, getString(R.string.fan_dang_ji_lu));
		} else if (TextUtils.equals(tag, getString(R.string.fan_dang_geng_duo))) {
			if (moreFragment == null) {
				moreFragment = new FDMoreFragment();
			}
			CommNavigation.setTitle(this, getString(R.string.fan_dang_geng_duo));
		} else if (TextUtils.equals(tag, getString(R.string.fan_dang_yong_hu_zj))) {
			if (userFragment == null) {

				userFragment = new FDUserZJFragment();
			}
			CommNavigation.setTitle(this,
					getString(R.string.fan_dang_yong_hu_zj));
		} else if (TextUtils.equals(tag, getString(R.string.fan_dang_take_photos))) {//选项拍照
			if (photosFragment == null) {
				photosFragment = new FDPhotosFragment();
			}
			CommNavigation.setTitle(this,
					getString(R.string.fan_dang_take_photos));
		} else if (TextUtils.equals(tag, getString(R.string.fan_dang_submint))) {
			if (submitFragment == null) {
				submitFragment = new FDSubmitFragment();
			}
			CommNavigation.setTitle(this, getString(R.string.fan_dang_submint));
		}
		switchFragment(tag, saveHistory);
	}

	public void switchFragment(String tag, boolean saveHistory) {
		// Selecting the tab already shown does nothing, and History does not change.
		if (!TextUtils.equals(tag, curFragmentTag)) {
			if (curFragmentTag != null) {
				detachFragment(getFragment(curFragmentTag));
			}
			attachFragment(R.id.fd_container, getFragment(tag), tag);
			// The record and "more" tabs are never pushed onto History, and neither is any switch
			// made with saveHistory false, as back navigation does.
			if (!(tag.equals(getString(R.string.fan_dang_ji_lu)) || tag
					.equals(getString(R.string.fan_dang_geng_duo))) && saveHistory) {
				// putElement receives the old tag before curFragmentTag is overwritten below, so
				// this call must stay above that assignment.
				History.getInstance().putElement(curFragmentTag);
				History.getInstance().put(tag);
			}
			curFragmentTag = tag;
			commitTransactions();
		}
	}

	/**
	 * Skips null and already-detached fragments, so no needless detach is queued.
	 */
	private void detachFragment(Fragment f) {
		if (f != null && !f.isDetached()) {
			ensureTransaction();
			mFragmentTransaction.detach(f);
		}
	}

	/**
	 * Opens a transaction only when none is pending. The fade transition applies only to
	 * transactions opened here. Switches from setTabSelection, which opens its own transaction,
	 * therefore do not fade, while back navigation after a commit does.
	 */
	private FragmentTransaction ensureTransaction() {
		if (mFragmentTransaction == null) {
			mFragmentTransaction = fragmentManager.beginTransaction();
			mFragmentTransaction
					.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		}
		return mFragmentTransaction;
	}

	/**
	 * A detached fragment is reattached and one never added is added under its tag. A fragment
	 * that is already attached is left alone.
	 */
	private void attachFragment(int layout, Fragment f, String tag) {
		if (f != null) {
			if (f.isDetached()) {
				ensureTransaction();
				mFragmentTransaction.attach(f);
			} else if (!f.isAdded()) {
				ensureTransaction();
				mFragmentTransaction.add(layout, f, tag);
			}
		}
	}

	/**
	 * An empty transaction is neither committed nor dropped, so the next switch reuses it. After a
	 * commit the field is reset so that a new transaction is opened next time.
	 */
	private void commitTransactions() {
		if (mFragmentTransaction != null && !mFragmentTransaction.isEmpty()) {
			mFragmentTransaction.commit();
			mFragmentTransaction = null;
		}
	}

	/**
	 * When the manager holds no fragment under the tag, a new one comes from
	 * BaseFragment.newInstance with the application context.
	 */
	private Fragment getFragment(String tag) {
		Fragment f = fragmentManager.findFragmentByTag(tag);
		if (f == null) {
			f = BaseFragment.newInstance(getApplicationContext(), tag);
		}
		return f;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Shared state is cleared when this screen goes away (not when it is recreated) so a later
		// visit starts with empty history.
		if (isFinishing()) {
			Agent.clear();
			History.getInstance().clear();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// On a sub-page with History entries, the top entry is removed and the new top is shown
		// without saving, so back steps through the sub-pages. On the info, record or more pages,
		// or with empty History, History is cleared and the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			System.out.println(">>>>>>>>>>>>>>>>>>>>>>>>> onKeyDown");
			if (!curFragmentTag.equals(getString(R.string.fan_dang_ji_lu))
					&& !curFragmentTag
					.equals(getString(R.string.fan_dang_geng_duo))
					&& !curFragmentTag
							.equals(getString(R.string.fan_dang_zi_liao))
					&& History.getInstance().size() > 0) {
				History.getInstance().removeListElement();

				String title = History.getInstance().peek();
				CommNavigation.setTitle(this, title);
				switchFragment(title, false);
				return true;
			} else {
				History.getInstance().clear();
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is forwarded to whichever fragment is current, as found or created by
		// getFragment.
		Fragment fragment = getFragment(curFragmentTag);
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Injects a key down and up into this app's window. Instrumentation.sendKeyDownUpSync may not
	 * be called on the main thread, so it runs on a new thread, and any failure is only printed.
	 */
	public void actionKey(final int keyCode) {

		new Thread() {
			public void run() {
				try {
					Instrumentation inst = new Instrumentation();
					inst.sendKeyDownUpSync(keyCode);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}.start();
	}

}
