/*
 * Checks the allowance screen. Cards are counted as children of the first view under the content
 * root, and each card's head text is read by its position there. Pie charts are driven by
 * synthetic taps measured from their centre. The activity's per-card lists (pies, head and content
 * layouts, description texts) are indexed from the first card. Because a non-card child comes
 * first in the main layout, main child n+1 matches list index n.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.codehaus.jackson.node.ObjectNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.PieChart;
import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.utils.ViewUtils;

/**
 * 余量查询：每种余量一张卡片；点饼图中心在总量饼和明细饼间切换，点明细饼的扇区显示该账本
 */
@RunWith(RobolectricTestRunner.class)
public class SurplusActivityTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		CrmTestSupport.loginAs("17000000001", "123456");
	}

	@Test
	public void cardsPerAllowanceAndCentreTapSwapsPies() throws Exception {
		final SurplusActivity activity = Robolectric.buildActivity(SurplusActivity.class).setup().get();
		final ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Three allowance cards plus the leading child make four children.
		CrmTestSupport.waitFor(() -> main.getChildCount() == 4);
		assertEquals("短信剩余 ( 条 )165", headText(main, 1));
		assertEquals("语音剩余 ( 分钟 )180", headText(main, 2));
		assertEquals("流量剩余 ( M )724", headText(main, 3));

		// A tap at the exact centre swaps the first card's total pie for its detail pie.
		tap(activity.totalPieChart.get(0), 0);
		assertFalse(ViewUtils.isShowing(activity.totalPieList.get(0)));
		assertTrue(ViewUtils.isShowing(activity.detailPieList.get(0)));

		PieChart detail = activity.detailPieChart.get(0);
		// Taps two fifths of the smaller side above the centre, where the detail pie's slice is
		// drawn. For a 300 by 300 chart, that is 120 pixels up. CrmServer sends one book per
		// allowance, so there is only one slice.
		tap(detail, Math.min(detail.getWidth(), detail.getHeight()) * 2 / 5);
		assertEquals("自由型", activity.descTypeTVList.get(0).getText().toString());
		assertEquals("已用:35条", activity.descUsedTVList.get(0).getText().toString());
	}

	/** 用量和余量都为 0 的一种不出卡片，点其后卡片的头仍展开该卡片 */
	@Test
	public void zeroAllowanceLeavesNoCardAndOthersStillOpen() throws Exception {
		// Edits the live customer record in CrmServer, so the next query sees this allowance with
		// both total and used at zero.
		ObjectNode sms = (ObjectNode) CrmServer.customer("17000000001").get("allowances").get("50");
		sms.put("total", 0);
		sms.put("used", 0);
		final SurplusActivity activity = Robolectric.buildActivity(SurplusActivity.class).setup().get();
		final ViewGroup main = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		// Only two cards remain, so the main layout has three children.
		CrmTestSupport.waitFor(() -> main.getChildCount() == 3);
		// A click on the head at list index 2 must open that card's own content and leave the card
		// at index 1 closed.
		activity.headLayoutList.get(2).performClick();
		assertTrue(ViewUtils.isShowing(activity.contentLayoutList.get(2)));
		assertFalse(ViewUtils.isShowing(activity.contentLayoutList.get(1)));
	}

	/** 界面关闭后，别的余量界面点饼图中心不再牵动它 */
	@Test
	public void aClosedScreenNoLongerTakesCentreTaps() throws Exception {
		// Kept as a controller so that it can be taken through pause, stop and destroy.
		ActivityController<SurplusActivity> closed = Robolectric.buildActivity(SurplusActivity.class).setup();
		// Three pies in the list mean that all three cards have been built.
		CrmTestSupport.waitFor(() -> closed.get().totalPieList.size() == 3);
		closed.pause().stop().destroy();
		final SurplusActivity activity = Robolectric.buildActivity(SurplusActivity.class).setup().get();
		CrmTestSupport.waitFor(() -> activity.totalPieList.size() == 3);
		tap(activity.totalPieChart.get(0), 0);
		assertTrue(ViewUtils.isShowing(activity.detailPieList.get(0)));
		// The destroyed screen's first card still shows its total pie, so the tap on the new
		// screen did not reach it.
		assertTrue(ViewUtils.isShowing(closed.get().totalPieList.get(0)));
	}

	private static String headText(ViewGroup main, int card) {
		// Child 0 of a card is its head. The head's first two children, title and amount, are
		// joined without a space, so a title of 短信剩余 ( 条 ) and an amount of 165 give 短信剩余 ( 条
		// )165.
		ViewGroup head = (ViewGroup) ((ViewGroup) main.getChildAt(card)).getChildAt(0);
		return ((TextView) head.getChildAt(0)).getText().toString()
				+ ((TextView) head.getChildAt(1)).getText();
	}

	/** 在饼图中心上方 up 像素处点一下 */
	private static void tap(View chart, int up) {
		// Idles before the tap so pending work has run before the chart size is read, and idles
		// after it so the tap's effects are applied before the assertions.
		ShadowLooper.idleMainLooper();
		float x = chart.getWidth() / 2f;
		float y = chart.getHeight() / 2f - up;
		long t = SystemClock.uptimeMillis();
		// A down event and an up event at the same point and time make a tap.
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
