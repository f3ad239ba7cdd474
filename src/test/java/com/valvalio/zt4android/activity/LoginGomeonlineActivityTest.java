/*
 * Tests the web sign-in screen against a local OAuthServer. System properties point the activity's
 * authorize URL and redirect URI at that server before the activity is built, so the WebView's
 * first page is the server's authorize page. The success test follows that page's redirect by hand
 * and hands the Location header to the WebViewClient. It then checks the login broadcast, that the
 * screen finishes, and that the 3DES-encrypted open id is stored by both UserManager and
 * SharedPreferencesManager. The failure test hands the client a callback with an expired code and
 * expects the login_error dialog with the screen left open.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.valvalio.zt4android.CrmTestSupport;
import com.valvalio.zt4android.crm.OAuthServer;
import com.valvalio.zt4android.manager.SharedPreferencesManager;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginGomeonlineActivityTest {

	@Test
	public void signInPageLogsTheOpenIdIn() throws Exception {
		// The value returned by start(0) is used as the port in the base URL, and the authorize
		// and callback paths are built on that base.
		String base = "http://127.0.0.1:" + OAuthServer.start(0) + OAuthServer.CONTEXT;
		// The properties must be set before buildActivity, because the URL the activity loads
		// during setup() is asserted against this base right away.
		System.setProperty(LoginGomeonlineActivity.OAUTH_URL_KEY, base);
		System.setProperty(LoginGomeonlineActivity.REDIRECT_URI_KEY, base + "codecallback");
		// A one-element array lets the anonymous receiver set a flag that the test reads; a plain
		// local boolean can't be assigned from the inner class.
		final boolean[] broadcast = new boolean[1];
		// The receiver is registered before the activity exists, so the success broadcast can't be
		// sent before anyone listens.
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcast[0] = true;
			}
		}, new IntentFilter(LoginGomeonlineActivity.ACTION_GOMEONLINE_LOGIN_SUCCESS));

		final LoginGomeonlineActivity a = Robolectric.buildActivity(LoginGomeonlineActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.web);
		// The shadow records the URL that the WebView was asked to load; no page is actually
		// rendered.
		String page = shadowOf(web).getLastLoadedUrl();
		assertTrue(page, page.startsWith(base + "authorize?"));
		// 授权页登录后跳到回调地址，由页面截获
		HttpURLConnection c = (HttpURLConnection) new URL(page.replace(" ", "%20")).openConnection();
		// Redirects are not followed, so the callback URL is read from the Location header instead
		// of being requested.
		c.setInstanceFollowRedirects(false);
		String callback = c.getHeaderField("Location");
		// This passes the callback to the activity's own WebViewClient as a WebView navigation
		// would; true means the activity handled the URL itself.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
		CrmTestSupport.waitFor(() -> broadcast[0]);
		assertTrue(a.isFinishing());
		// The stored phone is the open id encrypted with Java3DESUtil, so the expected value is
		// computed the same way.
		String user = Java3DESUtil.encryptThreeDESECB(OAuthServer.OPEN_ID);
		assertEquals(user, UserManager.getInstance().getCurrentUserPhone());
		assertEquals(user, SharedPreferencesManager.getInstance().getCurrentUserPhone());
	}

	/** 回调带着已失效的授权码：取不到openId，提示登录失败，页面不关 */
	@Test
	public void anExpiredCodeIsToldAsALoginFailure() throws Exception {
		String base = "http://127.0.0.1:" + OAuthServer.start(0) + OAuthServer.CONTEXT;
		System.setProperty(LoginGomeonlineActivity.OAUTH_URL_KEY, base);
		System.setProperty(LoginGomeonlineActivity.REDIRECT_URI_KEY, base + "codecallback");
		LoginGomeonlineActivity a = Robolectric.buildActivity(LoginGomeonlineActivity.class).setup().get();
		WebView web = (WebView) a.findViewById(R.id.web);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				base + "codecallback?code=code0&state= online"));
		CrmTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// The text is compared with the login_error string resource, not a literal.
		assertEquals(a.getString(R.string.login_error), ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialogInfoText)).getText().toString());
		assertFalse(a.isFinishing());
	}
}
