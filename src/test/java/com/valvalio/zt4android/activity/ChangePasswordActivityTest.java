/*
 * Drives the password-change screens against the CRM server that the tests read through CrmServer.
 * It covers three cases: the forced change reached after logging in with a default password, a
 * wrong SMS code from the settings tab, and a wrong original password. Screens are filled in
 * through their views, and CrmTestSupport.waitFor waits for the asynchronous replies. Results are
 * checked both on the UI (dialog text, finishing activities) and in the customer record kept by
 * the server.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.manager.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	/**
	 * Account used by the forced-change test. Logging in with "000002" sends it to
	 * DynamicVerificationActivity instead of completing the login.
	 */
	private static final String PHONE = "17000000002";

	@Before
	public void setUp() throws Exception {
		// Runs before each test, ahead of anything that touches the server or the login state used
		// below.
		CrmTestSupport.start();
	}

	/** 填原密码和两次新密码，点确定(表单最后一个按钮) */
	private static void change(ChangePasswordActivity a, String oldPassword, String newPassword) {
		((TextView) a.findViewById(R.id.ag_login_old)).setText(oldPassword);
		((TextView) a.findViewById(R.id.ag_login_newpw)).setText(newPassword);
		// The repeat field is kept because its parent is used below to locate the confirm button.
		TextView repeat = (TextView) a.findViewById(R.id.ag_login_newpws);
		repeat.setText(newPassword);
		ViewGroup form = (ViewGroup) repeat.getParent();
		// The confirm button is found by position, as the last child of the repeat field's parent.
		// Reordering that form layout would make this click land on a different view.
		form.getChildAt(form.getChildCount() - 1).performClick();
	}

	@Test
	public void forcedChangeTakesEffectOnTheNextLogin() throws Exception {
		// Logging in with the default password finishes LoginActivity and starts the verification
		// screen rather than completing the login.
		final LoginActivity login = LoginActivityTest.login(PHONE, "000002", false);
		CrmTestSupport.waitFor(() -> login.isFinishing());
		final DynamicVerificationActivity verify = Robolectric
				.buildActivity(DynamicVerificationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		verify.findViewById(R.id.get_dynamic_password).performClick();
		// Waits until the server has issued a code for this phone; that same code is then typed
		// into the form.
		CrmTestSupport.waitFor(() -> CrmServer.lastSmsCode(PHONE) != null);
		((TextView) verify.findViewById(R.id.login_password)).setText(CrmServer.lastSmsCode(PHONE));
		verify.findViewById(R.id.loginBtn).performClick();
		// peek leaves the intent queued, so the get on the next line still returns it.
		CrmTestSupport.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		Intent next = shadowOf(verify).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

		final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
		change(change, "000002", "abc123");
		// Success is only reported once the server reply arrives, so the test waits on the dialog
		// text.
		CrmTestSupport.waitFor(() -> "密码修改成功".equals(LoginActivityTest.dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		// Confirming the success dialog must close both the change screen and the verification
		// screen beneath it.
		assertTrue(change.isFinishing() && verify.isFinishing());
		// The new password is checked where the server stores it, not only on screen.
		assertEquals("abc123", CrmServer.customer(PHONE).get("password").asText());
		// 修改密码后用户资料的国包标志不变
		assertEquals("1", UserManager.getInstance().getUserInfo().getGbTag());

		// Logging in with the old password must now fail; only the dialog text is checked, so the
		// activity is not kept.
		LoginActivityTest.login(PHONE, "000002", false);
		CrmTestSupport.waitFor(() -> LoginActivityTest.dialogText() != null);
		assertEquals("手机号码或服务密码错误", LoginActivityTest.dialogText());
		// The new password must succeed, which shows that the change took effect on the server.
		final LoginActivity again = LoginActivityTest.login(PHONE, "abc123", false);
		CrmTestSupport.waitFor(() -> again.isFinishing());
	}

	@Test
	public void wrongSmsCodeIsRefusedFromSettings() throws Exception {
		// Logs in through CrmTestSupport instead of the login screen, so the test starts at
		// MainActivity.
		CrmTestSupport.loginAs("17000000001", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs posted main-thread work before the tab button is looked up.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.rbtn_four).performClick();
		// Lets the tab switch finish, so the change-password row is attached before it is clicked.
		ShadowLooper.idleMainLooper();
		main.findViewById(R.id.change_password_lay).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		// From settings the flow goes through DynamicVerificationActivity2, not the screen used by
		// the forced change.
		assertEquals(DynamicVerificationActivity2.class.getName(), intent.getComponent().getClassName());
		final DynamicVerificationActivity2 verify = Robolectric.buildActivity(DynamicVerificationActivity2.class, intent).setup().get();
		assertEquals("17000000001", ((TextView) verify.findViewById(R.id.login_phone_no)).getText().toString());
		verify.findViewById(R.id.get_dynamic_password).performClick();
		CrmTestSupport.waitFor(() -> CrmServer.lastSmsCode("17000000001") != null);
		((TextView) verify.findViewById(R.id.login_password)).setText("000000".equals(CrmServer.lastSmsCode("17000000001")) ? "111111" : "000000");
		verify.findViewById(R.id.loginBtn).performClick();
		CrmTestSupport.waitFor(() -> LoginActivityTest.dialogText() != null);
		assertEquals("验证码错误或已失效", LoginActivityTest.dialogText());
		// After the refusal no next screen may have been started.
		assertEquals(null, shadowOf(verify).getNextStartedActivity());
	}

	@Test
	public void wrongOriginalPasswordIsRefused() throws Exception {
		CrmTestSupport.loginAs("17000000001", "123456");
		// Built without an intent, so the screen opens directly on the password form.
		ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
		change(change, "654321", "abc123");
		CrmTestSupport.waitFor(() -> LoginActivityTest.dialogText() != null);
		assertEquals("原密码错误", LoginActivityTest.dialogText());
		// The server password must be unchanged after the refusal.
		assertEquals("123456", CrmServer.customer("17000000001").get("password").asText());
	}
}
