/*
 * Tests the allowance-conversion screen. setUp opens it for a logged-in account and checks the
 * monthly quota dialog. Each test then taps an out tile and an in tile, types an amount and
 * confirms. Expected numbers follow the 10 SMS to 5 minutes ratio the screen shows. They are
 * checked on screen and against the server's allowance record through left, and confirmAndRequery
 * waits for the screen to reload after the result dialog.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

/**
 * 余量互转：查询余量和规则，选两种资源后按规则转换
 */
@RunWith(RobolectricTestRunner.class)
public class ConversionActivityTest {

	private ConversionActivity a;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
		a = ServiceSwitchTest.open(ConversionActivity.class);
		assertEquals("每月可互转3次，本月已转0次", ServiceSwitchTest.dialogText(null));
	}

	/**
	 * Reads a view's text by id from the screen under test.
	 */
	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** 点两块(先点的转出，后点的转入)，再点转出数量框 */
	private EditText choose(int outTile, int inTile) {
		// The tile tapped first becomes the out side of the conversion.
		a.findViewById(outTile).performClick();
		// 翻转动画结束后才接受下一次点击
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		a.findViewById(inTile).performClick();
		a.findViewById(R.id.tv_conv_value).performClick();
		return (EditText) a.findViewById(R.id.tv_conv_value);
	}

	/**
	 * Remaining allowance is total minus used for a type key. Per these tests "50" holds SMS and
	 * "10" voice minutes: 165 SMS less 20 converted leaves 145.
	 */
	private int left(String type) {
		return CrmServer.customer("17000000001").get("allowances").get(type).get("total").asInt()
				- CrmServer.customer("17000000001").get("allowances").get(type).get("used").asInt();
	}

	/** 点提示框的按钮后重新查询，等到余量刷新 */
	private void confirmAndRequery(String sms) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		// Waits until the SMS tile shows the expected value, which means the re-query reply has
		// been applied.
		CrmTestSupport.waitFor(() -> sms.equals(text(R.id.textView11)));
	}

	@Test
	public void convertsSmsToVoice() throws Exception {
		assertEquals("165条", text(R.id.textView11));
		assertEquals("180分钟", text(R.id.textView12));
		// 20 SMS at 10:5 converts into 10 minutes, which is what tv_conv_in_cout shows.
		choose(R.id.layout11, R.id.layout12).setText("20");
		assertEquals("兑换比：10条短信 = 5分钟语音", text(R.id.conversion_proportion));
		assertEquals("10", text(R.id.tv_conv_in_cout));
		a.findViewById(R.id.conv_confirm_btn).performClick();
		assertEquals("转换成功", ServiceSwitchTest.dialogText(ShadowDialog.getLatestDialog()));
		// On the server, 165 - 20 = 145 SMS and 180 + 10 = 190 minutes.
		assertEquals(145, left("50"));
		assertEquals(190, left("10"));
		confirmAndRequery("145条");
		assertEquals("190分钟", text(R.id.textView12));
	}

	@Test
	public void refusesEmptyAndMoreThanLeft() throws Exception {
		EditText out = choose(R.id.layout11, R.id.layout12);
		a.findViewById(R.id.conv_confirm_btn).performClick();
		assertEquals("请输入转出数量", CrmTestSupport.toastText());
		// 超过余量的按余量计，不足一份的部分须确认后舍去
		out.setText("999");
		// 999 is over the 165 left, so the field is reset to 165.
		assertEquals("165", out.getText().toString());
		// 165 SMS holds 16 whole portions of 10, which give 16 × 5 = 80 minutes in; the dialog
		// therefore reports 160 out.
		assertEquals("80", text(R.id.tv_conv_in_cout));
		a.findViewById(R.id.conv_confirm_btn).performClick();
		assertEquals("短信转语音按10:5兑换，实际转出短信160条，转入语音80分钟，是否继续？",
				ServiceSwitchTest.dialogText(null));
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.alert_dialog_confirm_btn).performClick();
		assertEquals("转换成功", ServiceSwitchTest.dialogText(ask));
		// 165 - 160 = 5 SMS left and 180 + 80 = 260 minutes.
		assertEquals(5, left("50"));
		assertEquals(260, left("10"));
		confirmAndRequery("5条");
		// 余量不足一份时不能转出
		out = choose(R.id.layout11, R.id.layout12);
		out.setText("5");
		assertEquals("短信余量不足，无法转出", CrmTestSupport.toastText());
		// The refused amount is cleared from the field.
		assertEquals("", out.getText().toString());
	}
}
