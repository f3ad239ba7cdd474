/*
 * Runs an OAuth authorization-code login inside a WebView and turns the returned code into a user
 * login. onCreate loads the authorize page with the redirect address. The WebViewClient watches
 * each navigation; when one reaches that redirect address, it cuts the code out of the URL and
 * hands it to a worker thread. There loadOpenId exchanges the code for JSON holding an openId and
 * passes it to the shared UserManager. It then closes the screen and sends a local broadcast; any
 * failure shows a login-error dialog on the UI thread.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.manager.UserManager;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginGomeonlineActivity extends CommActivity {
	private WebView webView;
	final UserManager userManager = UserManager.getInstance();
    /**
     * Local broadcast action sent after a successful login; receivers register for this exact
     * string.
     */
    public static final String ACTION_GOMEONLINE_LOGIN_SUCCESS="action_gomeonline_login_success";
    /**
     * 授权服务地址与回调地址的设置(系统属性)，未设置时用代码中的地址
     */
    public static final String OAUTH_URL_KEY = "oauth.url";
    public static final String REDIRECT_URI_KEY = "oauth.redirect.url";
    /**
     * Read once when the class loads; the same value is used in the authorize request, the token
     * request and the URL prefix check, so all three must agree.
     */
    private static final String REDIRECT_URI = System.getProperty(REDIRECT_URI_KEY, "http://203.0.113.9:8081/MVNO-CRM-OBH/index/codecallback");
    private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_gomeonline);
		webView = (WebView) findViewById(R.id.web);
		Log.e("info", "sds");
		WebSettings webSettings = webView.getSettings();
		// 设置与Js交互的权限
		webSettings.setJavaScriptEnabled(true);
		// 允许访问文件
		webSettings.setAllowFileAccess(true);

		webSettings.setBuiltInZoomControls(true);
		
		// The redirect URI is appended without URL encoding, so it goes into the query string
		// exactly as configured.
		webView.loadUrl(System.getProperty(OAUTH_URL_KEY, "https://oauth.example/oauth2/") + "authorize?app_id=YOUR_APP_ID&redirect_uri=" + REDIRECT_URI + "&response_type=code&state= online");
		// Installs the client that intercepts the navigation back to REDIRECT_URI.
		webView.setWebViewClient(new webViewClient());
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.e("info", "url=" + url);
			// 不是授权回调地址时正常加载
			if (url == null || !url.startsWith(REDIRECT_URI)) {
				return false;
			}
			int codeStart = url.indexOf("code=");
			int stateStart = url.indexOf("&state");
			// The 5 is the length of "code="; a missing "&state" gives -1 and fails this check.
			// For "...?code=ab12&state=online" the extracted code is "ab12".
			if (codeStart < 0 || stateStart < codeStart + 5) {
				return false;
			}
			final String code = url.substring(codeStart + 5,
					stateStart);
			
			Log.e("info", "code=" + code);
			// The token request is network I/O, so it runs off the UI thread; returning true keeps
			// the WebView from loading the callback page.
			new Thread(){
				public void run() {
						try {
							loadOpenId(code);
						} catch (IOException e) {
							e.printStackTrace();
							loginFailed();
						} catch (JSONException e) {
							e.printStackTrace();
							loginFailed();
						}
    			};
				}.start();
			return true;
		}

		/**
		 * 取不到授权用户或记录登录失败时提示(回调页已不加载)
		 */
		private void loginFailed() {
			runOnUiThread(new Runnable() {
				public void run() {
					CommAlertDialog.showInfoDialog(LoginGomeonlineActivity.this,
							getString(R.string.login_error), null, null, null);
				}
			});
		}

		public void loadOpenId(String code) throws IOException, JSONException {

			HttpClient httpClient = new DefaultHttpClient();

			String url=System.getProperty(OAUTH_URL_KEY, "https://oauth.example/oauth2/")+"getAccessToken?code="+code
					+"&grant_type=authorization_code&app_id=YOUR_APP_ID&"
					+ "app_key=YOUR_APP_KEY" + "&"
					+ "redirect_uri=" + REDIRECT_URI;
			HttpGet httpGet = new HttpGet(url);
			String json;
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				json = EntityUtils.toString(httpResponse.getEntity());
			} finally {
				// Releases the client's connections whether the request succeeds or throws.
				httpClient.getConnectionManager().shutdown();
			}
			
			JSONObject object = new JSONObject(json);
			// A response without "openId" throws JSONException, which the calling thread turns
			// into loginFailed.
			String openId = object.getString("openId");
			try {
				UserVO userAccountVo = new UserVO();
				 Log.i("info", "openId1:"+openId);
				userAccountVo.setOpenId(openId);
				userManager.initGomeOnlineLogin(userAccountVo);
			} catch (Exception e) {
				e.printStackTrace();
				loginFailed();
				return;
			}
			// Runs on the worker thread only after the user was stored without error; the success
			// broadcast follows.
			LoginGomeonlineActivity.this.finish();
			// 发送广播
			localBroadcastManager = LocalBroadcastManager
					.getInstance(getContext());
			localBroadcastManager.sendBroadcast(new Intent(
					ACTION_GOMEONLINE_LOGIN_SUCCESS));
		}
	}
}
