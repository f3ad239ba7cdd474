/*
 * Hosts the home screen's bottom tab bar and swaps child fragments into one container through the
 * child fragment manager. onViewCreated wires the four radio buttons and then shows the home tab.
 * Clicks go to onClick, which creates each tab fragment once and passes it with its tag to
 * switchFragment. switchFragment adds or shows the chosen fragment, hides the one named by
 * hideTag, then stores the new tag there; onSaveInstanceState keeps that tag across a restore. Two
 * buttons get touch listeners that act before any click: one opens a call dialog, the other sends
 * logged-out users to login.
 */
package com.valvalio.zt4android.Fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.UserManager;

public class HomeFrameFragment extends Fragment implements View.OnClickListener {

	public final static String TAG_HOME = "Home";
	public final static String TAG_SERVICE = "Service";
	public final static String TAG_SHOP = "custom_service";
	public final static String TAG_SETTING = "Setting";

	private RadioGroup rg_home_tab_menu;
	private HomeFragment homeFragment = null;
	private ServiceFragment serviceFragment = null;
	private SettingFragment settingFragment = null;
	private String hideTag;// 隐藏的tag

	private FragmentManager mFragmentManager;
	private FragmentTransaction mFragmentTransaction;

	private CommNavigation navigation_bar;// 顶部

	/**
	 * Returns the tag last passed to switchFragment, or null before the first switch when nothing
	 * was restored.
	 */
	public String getHideTag() {
		return hideTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout_ attributes are not applied against the
		// fragment container.
		View v = inflater.inflate(R.layout.fragment_home_frame, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//初始化Title标题内容
		CommNavigation.setTitle(getActivity(), getString(R.string.navi_home));
		navigation_bar = (CommNavigation) view.findViewById(R.id.navigation_bar);
		
		rg_home_tab_menu = (RadioGroup) view.findViewById(R.id.rg_tab_menu);
		// The tab buttons are taken by position, so the layout must keep four RadioButton children
		// in this order; any other child type would fail the cast.
		RadioButton rbtn0 = (RadioButton) rg_home_tab_menu.getChildAt(0);
		RadioButton rbtn1 = (RadioButton) rg_home_tab_menu.getChildAt(1);
		RadioButton rbtn2 = (RadioButton) rg_home_tab_menu.getChildAt(2);
		RadioButton rbtn3 = (RadioButton) rg_home_tab_menu.getChildAt(3);
		// setChecked only marks the first tab and does not fire onClick; the home fragment itself
		// is shown by the switchFragment call at the end of this method.
		rbtn0.setChecked(true);
		rbtn0.setOnClickListener(this);
		rbtn1.setOnClickListener(this);
		rbtn2.setOnClickListener(this);
		rbtn3.setOnClickListener(this);
		// =================================================
		rbtn1.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// flag stays true for every action, so this listener consumes all touches and the
				// button's click handling never runs; a press only opens the call dialog, whose
				// left button dials C.phoneNum.
				boolean flag = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					CommAlertDialog.showConfirmDialog(getActivity(), getString(R.string.cus_phonecaller), getString(R.string.alert_dialog_call), getString(R.string.alert_dialog_cancel),
							true, new OnDialogClickListener() {
								@Override
								public void onLeftClick(View v) {
									call_phone(C.phoneNum);
								}
							});
					CommToast.dismiss();
					break;
				case MotionEvent.ACTION_UP:

					break;
				default:
					break;
				}
				return flag;
			}
		});
		// =================================================
		rbtn2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean flag = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					String phone = UserManager.getInstance().getCurrentUserPhone();
					// Login state is read at press time; a null phone means logged out, and the
					// consumed press opens LoginActivity instead of switching tabs.
					if (phone == null) {
						startActivity(new Intent(getActivity(),LoginActivity.class));
					}else{
						CommToast.dismiss();
						// 已登录时不消费事件，交给点击处理
						flag = false;
					}
					break;
				default:
					// Returning false for every other action leaves it to the button's normal
					// handling.
					flag = false;
					break;
				}
				return flag;
			}
		});
		// =================================================
		// After a restore, the tab shown before is hidden when home is shown again.
		if (savedInstanceState != null) {
			hideTag = savedInstanceState.getString("hideTag");
		}
		// A new HomeFragment is made each time the view is built; if the child manager already
		// holds a fragment tagged Home, switchFragment shows that one and this instance is never
		// added.
		homeFragment = new HomeFragment();
		switchFragment(homeFragment, TAG_HOME);
		// The home tab hides the navigation bar; only the setting tab shows it.
		navigation_bar.setVisibility(View.GONE);
	}

	/**
	 * 切换fragment
	 * 
	 * @param fragment
	 * @param tag
	 */
	private void switchFragment(Fragment fragment, String tag) {
		mFragmentManager = getChildFragmentManager();
		mFragmentTransaction = mFragmentManager.beginTransaction();

		Fragment tagFragment = mFragmentManager.findFragmentByTag(tag);
		// 判断fragment是否为空，不为空则显示，不添加
		if (tagFragment == null) {
			mFragmentTransaction.add(R.id.fl_tab_menu, fragment, tag);
		} else {
			// The existing setting fragment is reused rather than rebuilt, so showLoginState is
			// called on each return to that tab.
			if (tag.equals(TAG_SETTING)){
				((SettingFragment) tagFragment).showLoginState();
			}
			mFragmentTransaction.show(tagFragment);
			CommToast.dismiss();
		}

		// hideTag is still the previously shown tag here; it is only updated after this lookup. It
		// is null on the first call (unless restored from the saved state), so nothing is hidden.
		tagFragment = mFragmentManager.findFragmentByTag(hideTag);
		if (tagFragment != null) {
			// 判断先前显示的fragment是否为空，且是否是本身，不为空隐藏
			if (!tag.equals(hideTag)) {
				mFragmentTransaction.hide(tagFragment);
			}
		}
		hideTag = tag;
		// The add or show and the hide go into one transaction, so the swap is applied together.
		mFragmentTransaction.commit();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back in onViewCreated under the same key.
		outState.putString("hideTag", hideTag);
	}

	@Override
	public void onClick(View v) {
		// Each case creates its fragment only on first use and reuses it afterwards; ids without a
		// case do nothing.
		switch (v.getId()) {
		case R.id.rbtn_one:
			if (homeFragment == null) {
				homeFragment = new HomeFragment();
			}
			switchFragment(homeFragment, TAG_HOME);
			navigation_bar.setVisibility(View.GONE);
			CommNavigation.setTitle(getActivity(), R.string.navi_home);
			break;

		case R.id.rbtn_three:
			if (serviceFragment == null) {
				serviceFragment = new ServiceFragment();
			}
			switchFragment(serviceFragment, TAG_SERVICE);
			navigation_bar.setVisibility(View.GONE);
			CommNavigation.setTitle(getActivity(), R.string.navi_service);
			break;

		case R.id.rbtn_four:
			if (settingFragment == null) {
				settingFragment = new SettingFragment();
			}
			switchFragment(settingFragment, TAG_SETTING);
			navigation_bar.setVisibility(View.VISIBLE);
			CommNavigation.setTitle(getActivity(), R.string.navi_setting);
			break;
		}
	}

	// 拨打电话
	private void call_phone(String num) {
		// ACTION_CALL with a tel: URI starts dialing directly instead of opening the dialer, which
		// Android allows only with the CALL_PHONE permission.
		Uri uri = Uri.parse("tel:" + num);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		startActivity(intent);
	}
}
