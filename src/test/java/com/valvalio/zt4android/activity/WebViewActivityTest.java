/*
 * Tests the web page screen against the local HTTP server. A grid web item loads its CRM page with
 * the stored phone as a parameter, an ended session sends the user to login and loads nothing, and
 * a banner click opens its shop link. setUp logs in through UserWS and waits until the loopj
 * cookie store holds a cookie, so a session exists before any page opens. Loaded URLs are also
 * fetched with HttpURLConnection to prove the server answers them.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.loopj.android.http.PersistentCookieStore;
import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.crm.CrmServer;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.view_adapter.MyAdapter_AdFlow;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;
import com.valvalio.zt4android.webservice.WSClient;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

	@Before
	public void setUp() throws Exception {
		CrmTestSupport.start();
		// 登录取得会话cookie
		CrmTestSupport.loginAs("17000000001", "123456");
		// A plain BaseResponseHandler is enough here, since only the cookie that the reply leaves
		// behind is needed.
		UserWS.userLogin(RuntimeEnvironment.getApplication(), new BaseResponseHandler());
		CrmTestSupport.waitFor(() -> !new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies().isEmpty());
	}

	/** 按服务格子的网页项(本月账单)打开网页 */
	private WebViewActivity openGridItem() {
		// Index 1 of the bill_this_month array gives the title extra and index 3 gives the path
		// extra.
		String[] item = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.bill_this_month);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
		intent.putExtra("path", item[3]);
		intent.putExtra("title", item[1]);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	private static String loadedUrl(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void gridWebItemLoadsItsCrmPageAfterTheSessionCheck() throws Exception {
		final WebViewActivity activity = openGridItem();
		CrmTestSupport.waitFor(() -> loadedUrl(activity) != null);

		// The phone goes into the URL as stored, encrypted, and encoded by StringB.encodeParam.
		// crm.url is read from a system property.
		String url = System.getProperty("crm.url") + "page/monthBill.html?telPhone="
				+ StringB.encodeParam(UserManager.getInstance().getCurrentUserPhone());
		assertEquals(url, loadedUrl(activity));
		// The session cookie must be present in the WebView's CookieManager for the page URL, not
		// only in the HTTP client's store.
		assertTrue(CookieManager.getInstance().getCookie(url).contains("CRMSESSIONID="));
		// Robolectric's WebView only records the URL, so the page is fetched separately to check
		// that the server returns HTML for it.
		HttpURLConnection page = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		assertTrue(page.getContentType().startsWith("text/html"));
	}

	@Test
	public void sessionOverSendsTheUserToLogin() throws Exception {
		// Clears every session on the server, so the screen's session check gets status -1.
		CrmServer.endSessions();
		final WebViewActivity activity = openGridItem();
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);

		ShadowDialog.getLatestDialog().findViewById(R.id.alert_dialog_confirm).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// No URL is loaded when the session check fails.
		assertEquals(null, loadedUrl(activity));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void bannerLinkOpensItsPage() throws Exception {
		File dir = new File(C.MVNO_ROOT_PATH + C.BANNER_ROOT_PATH);
		// An empty image file is placed in the banner folder before the adapter builds its first
		// view, and it is deleted once the click has been made.
		dir.mkdirs();
		File banner = new File(dir, "mvno_banner_1.png");
		new FileOutputStream(banner).close();
		// A bare Activity is enough to host the adapter and to record the intent that the click
		// starts.
		Activity home = Robolectric.buildActivity(Activity.class).setup().get();
		new MyAdapter_AdFlow(home).getView(0, null, new FrameLayout(home)).findViewById(R.id.ad_imgView).performClick();
		banner.delete();

		Intent intent = shadowOf(home).getNextStartedActivity();
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		String url = loadedUrl(web);
		// The banner link is the shop URL from the WSClient.SHOP_URL_KEY property, followed by the
		// coupon path with an empty developId.
		assertEquals(System.getProperty(WSClient.SHOP_URL_KEY) + "/activity/actCouponl?developId=", url);
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
	}
}
