/*
 * Checks that BaseResponseHandler treats status -1 as a timed-out session. It shows the reply's
 * msg in the info dialog, and confirming that dialog starts LoginActivity and finishes the calling
 * activity.
 */
package com.valvalio.zt4android.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.widget.TextView;

import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.activity.R;

@RunWith(RobolectricTestRunner.class)
public class BaseResponseHandlerTest {

	@Test
	public void sessionOverShowsTheMessageThenOpensLogin() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Calls onSuccess directly with status code 200 and a prepared reply instead of sending a
		// request. The other constructor arguments are null and false.
		new BaseResponseHandler(activity, null, false).onSuccess(200,
				new JSONObject("{status:'-1',msg:'登录已超时，请重新登录'}"));
		// Runs anything the handler posted to the main looper before the dialog is read.
		ShadowLooper.idleMainLooper();
		assertEquals("登录已超时，请重新登录",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText)).getText().toString());

		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
