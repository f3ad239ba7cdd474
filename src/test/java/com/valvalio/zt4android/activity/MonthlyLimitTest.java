/*
 * Logs in a customer whose CRM record already shows 3 conversions and 3 donations this month. It
 * then opens ConversionActivity and DonationActivity through ServiceSwitchTest's open helper. Each
 * screen must show its used-up message and finish once that dialog is confirmed.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

/**
 * 本月次数已用完：提示后关闭界面
 */
@RunWith(RobolectricTestRunner.class)
public class MonthlyLimitTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
		// 3 is the monthly limit quoted in both expected messages, so each screen should refuse as
		// soon as it opens.
		CrmServer.customer("17000000001").put("convertTimes", 3);
		CrmServer.customer("17000000001").put("presentTimes", 3);
	}

	private static void assertQuitsWith(Activity a, String text) throws Exception {
		assertEquals(text, ServiceSwitchTest.dialogText(null));
		// The screen only has to be finishing after the confirm click, so the check comes after
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void conversionAndDonationQuitWhenTheMonthsTimesAreUsed() throws Exception {
		assertQuitsWith(ServiceSwitchTest.open(ConversionActivity.class), "每月最多互转3次，本月次数已用完");
		assertQuitsWith(ServiceSwitchTest.open(DonationActivity.class), "本月已转赠3次，次数已用完");
	}
}
