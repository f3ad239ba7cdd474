/*
 * Tests the optional-package list and detail screens against CrmServer, with PHONE logged in. The
 * list is an ExpandableListView filled asynchronously. shownState reads a child's order-state text
 * from the adapter, and clickProductAndSubmit taps a child, builds the detail screen from the
 * started intent, presses its order or cancel button, confirms the result dialog and returns the
 * dialog's title. The list controller is paused and stopped before the detail screen and restarted
 * after it, then polled until the row shows the new state. Other tests cover replacing an ordered
 * package within a group, the remaining top-up count on the detail screen, and the roaming list.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.domain.State;

@RunWith(RobolectricTestRunner.class)
public class OptionPackageActivityTest {

	private static final String PHONE = "17000000001";

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs(PHONE, "123456");
	}

	/** 组内子项的订购状态文字(列表所显示的) */
	private static String shownState(ExpandableListView list, int group, int child) {
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The adapter is asked for a fresh child view (no view to reuse), so the text reflects the
		// adapter's current data.
		return ((TextView) adapter.getChildView(group, child, false, null, list)
				.findViewById(R.id.order_state)).getText().toString();
	}

	/** 点击列表中的产品，打开详情并点订购/退订，返回结果对话框的标题 */
	private static String clickProductAndSubmit(ExpandableListView list, int group, int child,
			String button) throws Exception {
		// performItemClick takes a flat list position, so the group and child are packed first and
		// then converted.
		list.performItemClick(null, list.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// The list's context is the list activity, whose shadow recorded the intent for the detail
		// screen.
		Intent next = shadowOf((OptionPackageActivity) list.getContext()).getNextStartedActivity();
		OptionPackageDetailActivity detail = Robolectric
				.buildActivity(OptionPackageDetailActivity.class, next).setup().get();
		TextView btn = (TextView) detail.findViewById(R.id.order_btn);
		assertEquals(button, btn.getText().toString());
		// The dialog that is latest before the click is remembered, so the wait skips it and any
		// loading dialog and stops at a new dialog that has a confirm button.
		Dialog before = ShadowDialog.getLatestDialog();
		btn.performClick();
		// 先出现的是加载框，等到结果对话框
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before
				&& ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm) != null);
		Dialog result = ShadowDialog.getLatestDialog();
		result.findViewById(R.id.alert_dialog_confirm).performClick();
		// Confirming the result dialog must close the detail screen.
		assertTrue(detail.isFinishing());
		return ((TextView) result.findViewById(R.id.dialogInfoTextTitle)).getText().toString();
	}

	@Test
	public void ordersThenCancelsAPackageAndTheListShowsIt() throws Exception {
		ActivityController<OptionPackageActivity> c = Robolectric
				.buildActivity(OptionPackageActivity.class).setup();
		ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.expend_listview);
		CrmTestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		// Group 2 must be the voice add-on group, and its first child starts as not ordered.
		assertEquals("语音叠加包", list.getExpandableListAdapter().getGroup(2));
		assertEquals("未订购", shownState(list, 2, 0));
		list.expandGroup(2);

		// The list is paused and stopped as if the detail screen covered it, and restarted after
		// the detail screen closes.
		c.pause().stop();
		assertEquals("订单成功！", clickProductAndSubmit(list, 2, 0, "订    购"));
		// YY100 is the product behind group 2, child 0, as the server's activeProducts shows.
		assertTrue(CrmServer.customer(PHONE).get("activeProducts").toString().contains("YY100"));
		c.restart().start().resume();
		// Reloading after restart is asynchronous, so the new state is polled rather than read
		// once.
		CrmTestSupport.waitFor(() -> "已订购".equals(shownState(list, 2, 0)));

		c.pause().stop();
		assertEquals("退订成功！", clickProductAndSubmit(list, 2, 0, "退    订"));
		assertTrue(!CrmServer.customer(PHONE).get("activeProducts").toString().contains("YY100"));
		c.restart().start().resume();
		CrmTestSupport.waitFor(() -> "未订购".equals(shownState(list, 2, 0)));
	}

	@Test
	public void orderingAnotherPackageOfAGroupReplacesTheOrderedOne() throws Exception {
		ActivityController<OptionPackageActivity> c = Robolectric
				.buildActivity(OptionPackageActivity.class).setup();
		ExpandableListView list = (ExpandableListView) c.get().findViewById(R.id.expend_listview);
		CrmTestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		// 组0(短信叠加包)已订购DX10，订购DX20时一并退订DX10
		c.pause().stop();
		assertEquals("订单成功！", clickProductAndSubmit(list, 0, 1, "订    购"));
		// The exact array checks both the content and the order: LL100 is kept, DX20 is added, and
		// nothing else remains.
		assertEquals("[\"LL100\",\"DX20\"]",
				CrmServer.customer(PHONE).get("activeProducts").toString());
	}

	@Test
	public void topUpPackShowsTheOrdersLeftThisMonth() throws Exception {
		// The detail screen is opened directly with a State extra, without going through the list.
		Intent i = new Intent().putExtra("STATE_INFO", new State("JYDJB", "当月有效50M国内流量", "0", "1",
				"0", "立即生效", "5元50M", "JY50"));
		Robolectric.buildActivity(OptionPackageDetailActivity.class, i).setup();
		// 先显示的是加载框，等提示框
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText) != null);
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogInfoText))
				.getText().toString();
		// The prompt must report 5 remaining orders of this pack for the month.
		assertTrue(text, text.contains("还可以订购5次5元50M加油包,"));
	}

	@Test
	public void internationalRoamingListsTheSameGroups() throws Exception {
		InternationalRoamingActivity a = Robolectric.buildActivity(InternationalRoamingActivity.class)
				.setup().get();
		ExpandableListView list = (ExpandableListView) a.findViewById(R.id.el1);
		CrmTestSupport.waitFor(() -> list.getExpandableListAdapter() != null);
		// The roaming screen must list 4 groups, with group 1, child 0 shown as ordered.
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
		assertEquals("已订购", shownState(list, 1, 0));
	}
}
