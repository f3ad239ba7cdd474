/*
 * Checks the account panel that slides in beside MainActivity. Opening it loads the logged-in
 * customer's name, number and plan from the CRM server. A load whose answer arrives after the
 * screen is destroyed still completes. Back closes the panel and leaves the activity running.
 */
package com.valvalio.zt4android.Fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.activity.MainActivity;
import com.valvalio.zt4android.activity.R;

/**
 * 右侧面板：打开时载入登录用户的账户信息
 */
@RunWith(RobolectricTestRunner.class)
public class RightFragmentTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
	}

	@Test
	public void openedPanelShowsTheUsersAccount() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Tapping the user area opens the panel and starts the account query.
		main.findViewById(R.id.user_area).performClick();
		TextView name = (TextView) main.findViewById(R.id.user_name);
		// Waiting on the name covers the query's round trip; the other fields are read after it.
		CrmTestSupport.waitFor(() -> "张三".equals(name.getText().toString()));
		assertEquals("17000000001", ((TextView) main.findViewById(R.id.user_phone_number)).getText().toString());
		assertEquals("畅聊套餐58元", ((TextView) main.findViewById(R.id.already_order)).getText().toString());
	}

	@Test
	public void answerAfterTheScreenIsLeftIsDropped() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		ShadowLooper.idleMainLooper();
		RightFragment right = (RightFragment) controller.get().getSupportFragmentManager()
				.findFragmentById(R.id.main_right_fragment);
		ProgressBar loading = (ProgressBar) controller.get().findViewById(R.id.processBar);
		// 面板重新载入，应答到达前离开主界面；进度条在应答到达时由 GONE 变为 INVISIBLE
		loading.setVisibility(View.GONE);
		right.loadUserArea();
		// The activity is destroyed before the looper runs again, so the answer is handled on a
		// dead screen.
		controller.pause().stop().destroy();
		// Passing means the handler ran after destroy without throwing; an answer that never
		// arrives fails by timeout.
		CrmTestSupport.waitFor(() -> loading.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void backWithThePanelOpenClosesItAndKeepsTheMainScreen() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.user_area).performClick();
		// Tapping the user area leaves the sliding menu showing before Back is pressed.
		assertTrue(MainActivity.mSlidingMenu.isMenuShowing());
		// A key-down followed by a key-up makes one Back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
		assertFalse(MainActivity.mSlidingMenu.isMenuShowing());
		assertFalse(main.isFinishing());
	}
}
