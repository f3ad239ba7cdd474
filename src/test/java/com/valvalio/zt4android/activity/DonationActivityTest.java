/*
 * Tests the allowance-donation screen. setUp opens it for a logged-in account and checks the
 * monthly quota dialog. give taps an allowance cell and types an amount into the dialog that
 * opens; submit enters the receiving number and taps the send button. Checks cover the on-screen
 * text, the dialog messages and the allowances of both numbers on the server.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

/**
 * 余量转赠：查询可赠余量，把余量赠给另一个号码
 */
@RunWith(RobolectricTestRunner.class)
public class DonationActivityTest {

	private DonationActivity a;

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
		a = ServiceSwitchTest.open(DonationActivity.class);
		assertEquals("每月可转赠3次，本月已转赠0次", ServiceSwitchTest.dialogText(null));
	}

	/**
	 * Each cell is a layout with the same child ids, so the lookup goes through the cell first.
	 */
	private String text(int cell, int id) {
		return ((TextView) a.findViewById(cell).findViewById(id)).getText().toString();
	}

	/** 点余量块，在数量框中输入后确定，返回输入框最后的内容 */
	private String give(int cell, String amount) {
		a.findViewById(cell).findViewById(R.id.layout_cell).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		EditText ed = (EditText) d.findViewById(R.id.ed_out);
		ed.setText(amount);
		d.findViewById(R.id.alert_dialog_cancel).performClick();
		// Returns what the field holds after the screen has applied its own capping to the typed
		// amount.
		return ed.getText().toString();
	}

	/** 填号码后点右上的赠送按钮，返回提示框的文字 */
	private String submit(String phone) throws Exception {
		((EditText) a.findViewById(R.id.dona_phonenum)).setText(phone);
		// The dialog shown before the tap is passed to ServiceSwitchTest.dialogText together with
		// the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		// 按钮的呼吸动画无限循环，Robolectric空转主线程时会停不下来
		a.findViewById(R.id.navi_btn_right).clearAnimation();
		a.findViewById(R.id.navi_btn_right).performClick();
		// Returns the text of the dialog that the send produced.
		return ServiceSwitchTest.dialogText(before);
	}

	/**
	 * Remaining allowance of one number: total minus used for the type key ("50" is SMS in these
	 * tests).
	 */
	private int left(String phone, String type) {
		return CrmServer.customer(phone).get("allowances").get(type).get("total").asInt()
				- CrmServer.customer(phone).get("allowances").get(type).get("used").asInt();
	}

	@Test
	public void givesSmsToAnotherNumber() throws Exception {
		assertEquals("165条", text(R.id.dona_cell_11, R.id.text_bottom));
		assertEquals("180分钟", text(R.id.dona_cell_12, R.id.text_bottom));
		give(R.id.dona_cell_11, "20");
		// The chosen amount appears with its unit in the summary field.
		assertEquals("20条", ((TextView) a.findViewById(R.id.dona_12)).getText().toString());
		assertEquals("转赠成功", submit("17000000002"));
		assertEquals(145, left("17000000001", "50"));
		// The receiving number gains the 20 SMS.
		assertEquals(60, left("17000000002", "50"));
		// presentTimes counts this account's donations; one donation makes it 1.
		assertEquals(1, CrmServer.customer("17000000001").get("presentTimes").asInt());
		// 确定后重新查询
		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		CrmTestSupport.waitFor(() -> "145条".equals(text(R.id.dona_cell_11, R.id.text_bottom)));
	}

	@Test
	public void refusesWrongNumberOrAmount() throws Exception {
		// Checks run in order: an empty or ten-digit number fails the format check before the
		// amount is looked at.
		assertEquals("手机号码格式不正确", submit(""));
		assertEquals("手机号码格式不正确", submit("1700000000"));
		// A valid number with no amount chosen is refused next.
		assertEquals("请输入转赠数量", submit("17000000002"));
		// 超过余量的按余量计
		assertEquals("165", give(R.id.dona_cell_11, "999"));
		// 超出整数范围的也按余量计
		assertEquals("165", give(R.id.dona_cell_11, "99999999999"));
		// The capped amount of 165 is what the summary shows.
		assertEquals("165条", ((TextView) a.findViewById(R.id.dona_12)).getText().toString());
		assertEquals("对方号码不是本网用户", submit("17000000099"));
		// A refused donation leaves the sender's 165 SMS untouched.
		assertEquals(165, left("17000000001", "50"));
	}
}
