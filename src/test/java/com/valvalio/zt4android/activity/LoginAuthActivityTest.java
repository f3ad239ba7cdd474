/*
 * Drives the staff login screen against the CRM test support started in setUp. The login helper
 * fills the staff number and password fields and clicks the login button, and each test then polls
 * for the result. A correct password must finish the screen and start FeedBackRecordActivity with
 * operId 1335, and must leave the Operator singleton's channel id set to J00C. A wrong password
 * must show an AlertDialog carrying the error text and leave the screen open.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.domain.Operator;

@RunWith(RobolectricTestRunner.class)
public class LoginAuthActivityTest {

	private LoginAuthActivity activity;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		// setup() runs create, start and resume, so the views that login() looks up exist as soon
		// as the test body starts.
		activity = Robolectric.buildActivity(LoginAuthActivity.class).setup().get();
	}

	private void login(String staffNo, String password) {
		((TextView) activity.findViewById(R.id.login_oper_no)).setText(staffNo);
		((TextView) activity.findViewById(R.id.login_oper_password)).setText(password);
		activity.findViewById(R.id.login_opter_btn).performClick();
	}

	@Test
	public void staffLoginOpensTheRefilingAsThatOperator() throws Exception {
		login("10001", "abc@123");
		// The click only starts the login, so the test polls until the activity finishes rather
		// than asserting straight after it.
		CrmTestSupport.waitFor(() -> activity.isFinishing());

		// getNextStartedActivity removes the recorded intent it returns; a second call would
		// return the next one or null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FeedBackRecordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1335", next.getStringExtra("operId"));
		assertEquals("J00C", Operator.getInstance().getChnlId());
	}

	@Test
	public void wrongStaffPasswordIsRefused() throws Exception {
		login("10001", "abc@124");
		// The test waits for the latest dialog to be an AlertDialog, so any other kind of dialog
		// shown first is skipped.
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

		TextView msg = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText);
		assertEquals("工号或密码错误", msg.getText().toString());
		// A refused login must not finish the screen.
		assertFalse(activity.isFinishing());
	}
}
