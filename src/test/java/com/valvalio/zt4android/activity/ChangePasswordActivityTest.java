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

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.manager.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {

	private static final String PHONE = "17000000002";

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
	}

	@Test
	public void forcedChangeTakesEffectOnTheNextLogin() throws Exception {
		final LoginActivity login = LoginActivityTest.login(PHONE, "000002", false);
		CrmTestSupport.waitFor(() -> login.isFinishing());
		final DynamicVerificationActivity verify = Robolectric
				.buildActivity(DynamicVerificationActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		verify.findViewById(R.id.get_dynamic_password).performClick();
		CrmTestSupport.waitFor(() -> CrmServer.lastSmsCode(PHONE) != null);
		((TextView) verify.findViewById(R.id.login_password)).setText(CrmServer.lastSmsCode(PHONE));
		verify.findViewById(R.id.loginBtn).performClick();
		CrmTestSupport.waitFor(() -> shadowOf(verify).peekNextStartedActivity() != null);
		Intent next = shadowOf(verify).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

		final ChangePasswordActivity change = Robolectric.buildActivity(ChangePasswordActivity.class, next).setup().get();
		((TextView) change.findViewById(R.id.ag_login_old)).setText("000002");
		((TextView) change.findViewById(R.id.ag_login_newpw)).setText("abc123");
		TextView repeat = (TextView) change.findViewById(R.id.ag_login_newpws);
		repeat.setText("abc123");
		ViewGroup form = (ViewGroup) repeat.getParent();
		form.getChildAt(form.getChildCount() - 1).performClick();
		CrmTestSupport.waitFor(() -> "密码修改成功".equals(LoginActivityTest.dialogText()));
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		assertTrue(change.isFinishing() && verify.isFinishing());
		assertEquals("abc123", CrmServer.customer(PHONE).get("password").asText());
		// 修改密码后用户资料的国包标志不变
		assertEquals("1", UserManager.getInstance().getUserInfo().getGbTag());

		LoginActivityTest.login(PHONE, "000002", false);
		CrmTestSupport.waitFor(() -> LoginActivityTest.dialogText() != null);
		assertEquals("手机号码或服务密码错误", LoginActivityTest.dialogText());
		final LoginActivity again = LoginActivityTest.login(PHONE, "abc123", false);
		CrmTestSupport.waitFor(() -> again.isFinishing());
	}
}
