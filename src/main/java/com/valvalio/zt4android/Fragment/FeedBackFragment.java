/*
 * Hosts two child fragments, a record list and FDZLFragment, in one container and switches between
 * them from two radio buttons, showing the record child first. switchFragment adds a child the
 * first time its tag is seen, shows it afterwards, and hides the one named by hideTag, so only one
 * child is visible at a time.
 */
package com.valvalio.zt4android.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommNavigation;

public class FeedBackFragment extends Fragment implements View.OnClickListener {
	private FragmentTransaction mFragmentTransaction;
	
	private RadioGroup rg_home_tab_menu;
	private FDJLFragment recordFragment;
	private FDZLFragment infoFragment;
	private FDMoreFragment moreFragment;
	
	private FragmentManager mFragmentManager;
	/**
	 * Static, so the last shown tag is shared by all instances and outlives this fragment; a tag
	 * left by an earlier instance finds no child in a new child manager, and nothing is hidden.
	 */
	private static String hideTag = null;
	
	// 其他页面的tag
	public static final String TAG_INFO = "info";
	public static final String TAG_MORE = "more";
	public static final String TAG_RECORD = "record";

	/**
	 * 获得当前显示的界面的Tag，下次切换界面时它将被隐藏
	 * 
	 * @return
	 */
	public static String getHideTag() {
		return hideTag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.feed_back_home_frame, null);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		CommNavigation.setTitle(getActivity(), getString(R.string.fan_dang_zi_liao));
		rg_home_tab_menu = (RadioGroup) view.findViewById(R.id.fd_rg_tab_menu);
		RadioButton rbtn0 = (RadioButton) rg_home_tab_menu.getChildAt(0);
		RadioButton rbtn1 = (RadioButton) rg_home_tab_menu.getChildAt(1);
		// The second button is checked to match the record child shown first below.
		rbtn1.setChecked(true);
		rbtn0.setOnClickListener(this);
		rbtn1.setOnClickListener(this);
		recordFragment = new FDJLFragment();
		switchFragment(recordFragment,TAG_RECORD);
	}

	/**
	 * 根据参数标签去找到界面并显示出来，若找不到就进行初始化并提交显示
	 * 
	 * @param fragment
	 * @param tag
	 *            每个页面的唯一标识
	 */
	private void switchFragment(Fragment fragment, String tag) {

		// 获得子组件的碎片管理器
		mFragmentManager = getChildFragmentManager();
		// 开启一个事务
		mFragmentTransaction = mFragmentManager.beginTransaction();

		Fragment tagFragment = mFragmentManager.findFragmentByTag(tag);
		// 判断当前tag对应的子视图是否已经存在
		if (tagFragment == null) {
			// The fragment argument is used only here; when the tag already exists the existing
			// child is shown and the argument is ignored.
			mFragmentTransaction.add(R.id.fd_container, fragment,tag);
		} else {
			mFragmentTransaction.show(tagFragment);

		}
		// 取出标记被隐藏的子视图
		tagFragment = mFragmentManager.findFragmentByTag(hideTag);
		// 隐藏非标记的子视图,每次只能显示一个fragment
		if (tagFragment != null && !tag.equals(hideTag)) {
			// Example: with hideTag "record", switching to "info" adds or shows info and hides
			// record; tapping the same tab again hides nothing.
			mFragmentTransaction.hide(tagFragment);
		}
		
		// 记下被隐藏的Tag，便于下次使用
		hideTag = tag;
		mFragmentTransaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fd_one:
			// Created on the first tap only; later taps reuse this instance, and switchFragment
			// shows the child already found under TAG_INFO.
			if (infoFragment == null) {
				infoFragment = new FDZLFragment();
			}
			switchFragment(infoFragment,TAG_INFO);
			CommNavigation.setTitle(getActivity(), R.string.fan_dang_zi_liao);
			break;
			
		case R.id.fd_two:
			if (recordFragment == null) {
				recordFragment = new FDJLFragment();
			}
			switchFragment(recordFragment,TAG_RECORD);
			CommNavigation.setTitle(getActivity(), R.string.fan_dang_ji_lu);
			break;
		}
	}
}
