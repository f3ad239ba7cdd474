/*
 * Tests the login screen against the CRM server: password login, wrong password, SMS code login,
 * and the default password that leads to a forced change. setUp registers a local receiver for
 * "action_login_success" that sets a flag. The static helpers login, dialogText and passwordShown
 * are also used by the other screen tests in this package. Stored login data is checked through
 * UserManager, comparing values encrypted with Java3DESUtil.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * A one-element array lets the anonymous receiver set a flag the test methods read. JUnit
	 * makes a new test instance per test, so it starts false each time.
	 */
	private final boolean[] broadcast = new boolean[1];

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		// Registered before each test, so a successful login can be seen as a broadcast.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast[0] = true;
			}
		}, new IntentFilter("action_login_success"));
	}

	/** 输入号码和密码后点登录 */
	static LoginActivity login(String phone, String password, boolean dynamic) throws Exception {
		// The activity is returned without waiting; callers wait for the outcome themselves.
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.login_phone_no)).setText(phone);
		((android.widget.ToggleButton) a.findViewById(R.id.passwordType)).setChecked(dynamic);
		((TextView) a.findViewById(R.id.login_password)).setText(password);
		a.findViewById(R.id.loginBtn).performClick();
		return a;
	}

	static String dialogText() {
		Dialog d = ShadowDialog.getLatestDialog();
		// Null when no dialog has been shown or the latest is dismissed, so waiting for non-null
		// waits for a visible dialog. Assumes the dialog layout has dialogInfoText.
		return d == null || !d.isShowing() ? null
				: ((TextView) d.findViewById(R.id.dialogInfoText)).getText().toString();
	}

	static String passwordShown() {
		// A fresh LoginActivity shows whatever password was remembered by the last login.
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		return ((TextView) a.findViewById(R.id.login_password)).getText().toString();
	}

	@Test
	public void passwordLoginStoresTheUserAndBroadcasts() throws Exception {
		final LoginActivity a = login("17000000001", "123456", false);
		CrmTestSupport.waitFor(() -> a.isFinishing());
		UserManager um = UserManager.getInstance();
		// UserManager keeps the phone encrypted, so the expected value is encrypted the same way.
		String phone = Java3DESUtil.encryptThreeDESECB("17000000001");
		assertEquals(phone, um.getCurrentUserPhone());
		assertEquals(Java3DESUtil.encryptThreeDESECB("123456"), um.getUserVOByUserPhone(phone).getPassword());
		assertTrue(broadcast[0]);
		// A normal login starts no further screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		// 记住密码: 再打开登录页时号码和密码已填好
		assertEquals("123456", passwordShown());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		final LoginActivity a = login("17000000001", "111111", false);
		CrmTestSupport.waitFor(() -> dialogText() != null);
		assertEquals("手机号码或服务密码错误", dialogText());
		assertFalse(a.isFinishing());
		// A refused login leaves no current user.
		assertNull(UserManager.getInstance().getCurrentUserPhone());
	}

	@Test
	public void smsCodeLogin() throws Exception {
		final LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) a.findViewById(R.id.login_phone_no)).setText("17000000003");
		((android.widget.ToggleButton) a.findViewById(R.id.passwordType)).setChecked(true);
		// Switching to SMS mode first, so the code button takes effect.
		a.findViewById(R.id.get_dynamic_pass).performClick();
		CrmTestSupport.waitFor(() -> CrmServer.lastSmsCode("17000000003") != null);
		((TextView) a.findViewById(R.id.login_password)).setText(CrmServer.lastSmsCode("17000000003"));
		a.findViewById(R.id.loginBtn).performClick();
		CrmTestSupport.waitFor(() -> a.isFinishing());
		assertEquals(Java3DESUtil.encryptThreeDESECB("17000000003"), UserManager.getInstance().getCurrentUserPhone());
		assertTrue(broadcast[0]);
		// After an SMS login the password field opens empty; the code is not remembered.
		assertEquals("", passwordShown());
	}

	@Test
	public void defaultPasswordLeadsToTheForcedChange() throws Exception {
		final LoginActivity a = login("17000000002", "000002", false);
		CrmTestSupport.waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		// The default password leads to the verification screen before the change.
		assertEquals(DynamicVerificationActivity.class.getName(), next.getComponent().getClassName());
	}
}
