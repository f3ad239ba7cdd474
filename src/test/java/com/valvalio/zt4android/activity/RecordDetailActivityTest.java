/*
 * Runs one scenario on each of four detail-record screens, which differ only in activity,
 * record-kind key, list id and empty message. checkRecords sets the customer's daily record count
 * on the server and opens the screen, then checks the current-month title and a first page of 20
 * rows. It then makes a next-page request fail by pointing crm.url at a path that is not served,
 * and retries. Finally it picks day 1 in the date dialog and switches to the other month after
 * setting zero records. pull, rowText, text and rows read the RefreshListView, without counting
 * its footer.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.common.RefreshListView;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.wheelview.WheelView;

/**
 * 详单界面：本月第一页、到底加载下一页、按日查询跳到该日第一行、无记录的月份显示提示
 */
@RunWith(RobolectricTestRunner.class)
public class RecordDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
	}

	@Test
	public void voiceRecords() throws Exception {
		checkRecords(VoiceDetailActivity.class, "voice", R.id.lv_content,
				"本月没有查询到详单记录");
	}

	@Test
	public void smsRecords() throws Exception {
		checkRecords(SmsDetailActivity.class, "sms", R.id.message_listView,
				"本月没有记录");
	}

	@Test
	public void netFlowRecords() throws Exception {
		checkRecords(NetFlowDetailActivity.class, "data", R.id.message_listView,
				"本月没有查询到详单记录");
	}

	@Test
	public void valueAddedRecords() throws Exception {
		checkRecords(ValueAddSerDetailActivity.class, "vas", R.id.lv_content,
				"本月没有查询到详单记录");
	}

	/** 每天 30 条：本月第一页 20 条，滑到底取第二页；选 1 日回到第一行；上月改为无记录后显示提示 */
	private void checkRecords(Class<? extends Activity> clz, String kind,
			int listId, String emptyMsg) throws Exception {
		// With 30 records a day and pages of 20, row 20 (the first row of page 2) must still
		// belong to day 1, which the rowText check relies on.
		records().put(kind, 30);
		final Activity activity = Robolectric.buildActivity(clz).setup().get();
		// The title must be the current month in yyyy年MM月 form.
		assertEquals(new SimpleDateFormat("yyyy年MM月").format(new Date()),
				((TextView) activity.findViewById(R.id.first_month)).getText().toString());
		final RefreshListView list = (RefreshListView) activity.findViewById(listId);
		CrmTestSupport.waitFor(() -> rows(list) > 0);
		assertEquals(20, rows(list));

		// 第二页没有取到(服务出错)，再上拉仍取第二页
		String crm = System.getProperty("crm.url");
		// Replacing the context path sends the next-page request to a path the server does not
		// serve, and the property is restored right after the failure toast.
		System.setProperty("crm.url", crm.replace(CrmServer.CONTEXT, "/none/"));
		pull(list);
		CrmTestSupport.waitFor(() -> "请求失败，请稍后再试".equals(CrmTestSupport.toastText()));
		System.setProperty("crm.url", crm);
		// This pull must still fetch page 2, so the failed attempt must not have moved the page
		// forward.
		pull(list);
		CrmTestSupport.waitFor(() -> rows(list) > 20);
		assertTrue(rowText(list, 20).contains("-01 "));

		activity.findViewById(R.id.navi_btn_right).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(0);
		dialog.findViewById(R.id.btn_datetime_sure).performClick();
		// Idling lets the list apply the scroll before its first visible position is read.
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getFirstVisiblePosition());

		records().put(kind, 0);
		activity.findViewById(R.id.second_month).performClick();
		CrmTestSupport.waitFor(() -> emptyMsg.equals(CrmTestSupport.toastText()));
		assertEquals(0, rows(list));
	}

	/** 滑到底，上拉加载下一页 */
	private static void pull(RefreshListView list) {
		// The last data row is selected and the looper idled, then an idle scroll state is
		// reported, as after a fling to the bottom.
		list.setSelection(rows(list) - 1);
		ShadowLooper.idleMainLooper();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** 一行各列的文字 */
	private static String rowText(RefreshListView list, int row) {
		return text(list.getAdapter().getView(row, null, list));
	}

	private static String text(View v) {
		// Texts are joined depth-first, each followed by "|": a row with TextViews "A" and "B"
		// gives "A|B|".
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += text(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	private static int rows(RefreshListView list) {
		// Footer views are subtracted so that the loading footer is not counted, and the count is
		// 0 before an adapter exists.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static ObjectNode records() {
		return (ObjectNode) CrmServer.customer("17000000001").get("records");
	}
}
