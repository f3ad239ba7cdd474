/*
 * Checks the arrears screen for a customer who owes money: it shows the phone, status and amount,
 * then pays through the UnionPay assistant. A first payment without a preset result counts as
 * cancelled and keeps the screen open. A second payment with result "success" closes the screen
 * and changes the balance flag.
 */
package com.valvalio.zt4android.activity;

import static com.valvalio.zt4android.CrmTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.unionpay.UPPayAssistEx;
import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.manager.UserManager;

@RunWith(RobolectricTestRunner.class)
public class ArrearageActivityTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		// This customer's data gives arrears of 12.50 yuan.
		CrmTestSupport.loginAs("17000000002", "000002");
	}

	private static TextView text(ArrearageActivity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	@Test
	public void arrearsAreShownAndPaidByUnionPay() throws Exception {
		ArrearageActivity activity = Robolectric.buildActivity(ArrearageActivity.class).setup().get();
		waitFor(() -> text(activity, R.id.arrearage_phone).getText().length() > 0);
		assertEquals("17000000002", text(activity, R.id.arrearage_phone).getText().toString());
		assertEquals("您已欠费", text(activity, R.id.arr_describe).getText().toString());
		assertEquals("12.50元", text(activity, R.id.arrearage_money).getText().toString());

		((EditText) activity.findViewById(R.id.qf_change)).setText("20");
		activity.findViewById(R.id.chargeBtn).performClick();
		// Waits for one order on the server, and for the trade number handed to UnionPay to equal
		// that order's ID prefixed with "2".
		waitFor(() -> CrmServer.payOrders().size() == 1
				&& ("2" + CrmServer.payOrders().get(0).get("orderId").asText()).equals(UPPayAssistEx.getLastTn()));
		// Runs the result handling posted after the payment call returns.
		ShadowLooper.idleMainLooper();
		// The typed amount 20 reaches the server as 20.00.
		assertEquals("20.00", CrmServer.payOrders().get(0).get("payFee").asText());
		assertFalse(activity.isFinishing());
		assertEquals(activity.getString(R.string.rechar_user_cancle), CrmTestSupport.toastText());

		// Preset so that the next payment reports success.
		UPPayAssistEx.setNextResult("success");
		activity.findViewById(R.id.chargeBtn).performClick();
		waitFor(() -> activity.isFinishing());
		// Once the payment succeeds, the balance flag reads "F".
		assertEquals("F", UserManager.getInstance().getBalanceFlag());
	}
}
