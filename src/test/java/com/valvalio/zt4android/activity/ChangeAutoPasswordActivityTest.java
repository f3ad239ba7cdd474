/*
 * Changes a staff password through ChangeAutoPasswordActivity and checks two results. The app
 * moves on to the staff login screen, and the CRM server's record for staff 10001 now holds the
 * new password.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.TextView;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class ChangeAutoPasswordActivityTest {

	@Test
	public void changedStaffPasswordLeadsToTheStaffLogin() throws Exception {
		CrmTestSupport.start();
		final ChangeAutoPasswordActivity activity = Robolectric.buildActivity(ChangeAutoPasswordActivity.class).setup().get();
		((TextView) activity.findViewById(R.id.auto_id)).setText("10001");
		((TextView) activity.findViewById(R.id.autopassword_original)).setText("abc@123");
		((TextView) activity.findViewById(R.id.autopassword_new)).setText("new#1234");
		((TextView) activity.findViewById(R.id.autopassword_repeat)).setText("new#1234");
		activity.findViewById(R.id.loginBtn).performClick();
		// The change is answered asynchronously; peek waits for the next screen without consuming
		// its intent.
		CrmTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

		assertEquals(LoginAuthActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Read back from the server, so this proves the request carried the new password.
		assertEquals("new#1234", CrmServer.staff("10001").get("password").asText());
	}
}
