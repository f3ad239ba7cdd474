/*
 * Tests recharging a logged-in customer's balance with a prepaid card through CrmServer. recharge
 * fills the card number and password, picks 50, presses next and then proceeds in the payment
 * dialog. The test reads the server balance first and expects it to be exactly 50 higher after the
 * first use. Reusing the same card must produce the used-card toast and leave the balance
 * unchanged.
 */
package com.valvalio.zt4android.activity;

import static com.valvalio.zt4android.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

@RunWith(RobolectricTestRunner.class)
public class PayCardActivityTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
	}

	/** 填卡号、密码，选50元，确认支付 */
	private static void recharge(PayCardActivity activity) {
		((EditText) activity.findViewById(R.id.paycard_nums)).setText("1000000000000001");
		((EditText) activity.findViewById(R.id.paycard_pwds)).setText("111111");
		activity.findViewById(R.id.yuan_50).performClick();
		activity.findViewById(R.id.paycard_next).performClick();
		// The payment dialog's proceed action is wired to the view with the alert_dialog_cancel
		// id.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_cancel).performClick();
	}

	private static String balance() {
		return CrmServer.customer("17000000001").get("balance").asText();
	}

	@Test
	public void aCardTopsUpOnceAndIsThenRefused() throws Exception {
		// BigDecimal and compareTo make the check exact and scale-blind: for example, 100.00 + 50
		// compares equal to 150.0.
		BigDecimal before = new BigDecimal(balance());
		PayCardActivity activity = Robolectric.buildActivity(PayCardActivity.class).setup().get();
		recharge(activity);
		waitFor(() -> {
			// The latest dialog may lack the info text view, for example while a loading dialog is
			// up, so a null view keeps the wait polling.
			View text = ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText);
			return text != null && ((TextView) text).getText().toString().startsWith("充值成功");
		});
		assertEquals(0, before.add(new BigDecimal("50")).compareTo(new BigDecimal(balance())));

		recharge(activity);
		waitFor(() -> "该充值卡已被使用".equals(CrmTestSupport.toastText()));
		// The second, refused use of the same card must leave the balance where the first top-up
		// put it.
		assertEquals(0, before.add(new BigDecimal("50")).compareTo(new BigDecimal(balance())));
	}
}
