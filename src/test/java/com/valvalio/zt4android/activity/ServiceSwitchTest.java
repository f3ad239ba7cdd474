/*
 * Tests the data switch, 4G and caller-ID screens, each opened through an intent whose action is
 * the activity's class name. Each test waits for the screen's own query to come back, clicks the
 * action button, reads the message from the info dialog and checks the button state. It then reads
 * the same customer's record from CrmServer to confirm that the change reached the server data.
 * setUp logs in the customer whose record the tests read.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;

/**
 * 流量开关、4G服务、来电显示：从服务格子进入，查询后办理
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSwitchTest {

	/**
	 * Runs before each test, so every test starts with the server started and the same customer
	 * logged in.
	 */
	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000002", "000002");
	}

	/** 按格子的方式(action为类名)启动界面 */
	static <T extends Activity> T open(Class<T> clz) {
		// The intent carries only an action and no component, so the activity is found through the
		// manifest's intent filters.
		Intent intent = new Intent(clz.getName());
		// Fails at once if the class-name action resolves to a different activity, before anything
		// is built.
		assertEquals(clz.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(intent, 0).activityInfo.name);
		return Robolectric.buildActivity(clz, intent).setup().get();
	}

	/** 等到显示出提示框，返回其文字 */
	static String dialogText(Dialog before) throws Exception {
		// Passing the dialog that was showing lets a caller wait for a newer one. With null, any
		// dialog that holds the info text view is accepted, but one must exist, since null != null
		// is false.
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText) != null);
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText)).getText().toString();
	}

	@Test
	public void opensDataSwitch() throws Exception {
		FlowOpenActivity a = open(FlowOpenActivity.class);
		Button open = (Button) a.findViewById(R.id.flow_open);
		// Waits until the screen has enabled the button, so the click is not made while it is
		// still disabled.
		CrmTestSupport.waitFor(() -> open.isEnabled());
		open.performClick();
		assertEquals("流量开通成功", dialogText(null));
		// A successful opening leaves the button disabled.
		assertFalse(open.isEnabled());
		assertTrue(CrmServer.customer("17000000002").get("dataSwitch").asBoolean());
	}

	@Test
	public void movesTo4G() throws Exception {
		FourGServiceActivity a = open(FourGServiceActivity.class);
		Button change = (Button) a.findViewById(R.id.loginBtns);
		// 查询结束(加载框关闭)
		CrmTestSupport.waitFor(() -> !ShadowDialog.getShownDialogs().isEmpty() && !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(change.isEnabled());
		change.performClick();
		assertEquals("4G业务办理成功", dialogText(null));
		assertFalse(change.isEnabled());
		assertTrue(CrmServer.customer("17000000002").get("fourG").asBoolean());
	}

	@Test
	public void subscribesCallerId() throws Exception {
		PhoneShowActivity a = open(PhoneShowActivity.class);
		Button open = (Button) a.findViewById(R.id.loginBtns);
		// This screen reports its query result in a dialog before any click. That dialog is kept
		// as shown, so the later dialogText(shown) accepts only the dialog the click opens.
		assertEquals("您未办理来电显示业务,可以开通服务!", dialogText(null));
		assertTrue(open.isEnabled());
		Dialog shown = ShadowDialog.getLatestDialog();
		open.performClick();
		assertEquals("来电显示业务开通成功", dialogText(shown));
		assertTrue(CrmServer.customer("17000000002").get("callerId").asBoolean());
	}
}
