/*
 * Opens a page in a CommonWebView, picking the URL from the "title" extra. Some titles load the
 * "path" extra directly or under a base URL taken from a system property. The shop titles add the
 * decrypted phone number and an MD5 signature when one is stored. Every other title first checks
 * the session through ResourceWS.getAuthor, copies the HTTP client's stored cookies into the
 * WebView, and then loads the CRM page. Error titles, load errors and timeouts hide the WebView,
 * and the back key and back button step through history except onto a lottery loading page.
 */
package com.valvalio.zt4android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.CommonWebView;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.MD5Utils;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.webservice.WSClient;
import com.loopj.android.http.PersistentCookieStore;

import java.lang.ref.WeakReference;
import java.util.List;

import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * webview加载网页
 */
public class WebViewActivity extends CommActivity{
	
	private CommonWebView webView;
	private RelativeLayout layout_backbtn;
    private LinearLayout layout_error_load,layout_web;
	private TextView tv_errornote;
	private TextView tv_nav;
	/**
	 * Snapshot taken by filterFinalJumpPage each time it runs.
	 */
	private WebBackForwardList loadHistoryUrls;
	/**
	 * Holds the activity only weakly.
	 */
	private Handler myHandler = new MyHandler(this);

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		layout_web = (LinearLayout) findViewById(R.id.layout_web);
		layout_error_load = (LinearLayout) findViewById(R.id.load_error);
        layout_error_load.setVisibility(View.GONE);
		tv_errornote = (TextView) findViewById(R.id.tv_errornote);
		webView = (CommonWebView) findViewById(R.id.webview);
		
		CommNavigation.setTitle(this, getIntent().getStringExtra("title"));
		
		// Lets the page's viewport settings take effect.
		webView.getSettings().setUseWideViewPort(true);
		
		webView.setStatusListener(new CommonWebView.WebViewStatusListener() {
			
			@Override
			public boolean onShouldOverrideUrlLoading(String url) {
				// Returns false for every URL.
				return false;
			}
			
			@Override
			public void onReceivedTitle(String title) {
				// 第一，当加载新网络报404错误时，标题是"Error 404--Not Found"。
				// 第二，当断开网络时使用webview.goBack()回退到上一页面时，标题是"405  Not Allowed"。
				// 第三，当断开网络时加载本地网页时，该网页不存在，标题是本地的新网页的内容，该内容是
				// "系统找不到指定的文件。"
				
				if (title.contains("Error 404--Not Found") 
						|| title.contains("405  Not Allowed")
						|| title.contains(getString(R.string.webview_error_page)) 
						||title.contains(getString(R.string.webview_cannot_find))) {
					showError();
				}
				
			}
			
			@Override
			public void onRecevieError() {
				
				showError();
				
			}
			
			@Override
			public void onPageStarted(String url) {

			}
			
			@Override
			public void onPageFinished() {
				webView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onTimeOut() {

				showError();

			}
		});
		
		// Nothing is loaded when the network check fails. The code expects a "title" extra, and
		// its exact value chooses the branch.
		if(ViewUtils.checkNetworkWithToast(getContext())){
			if (getIntent().getStringExtra("title").equals("捞钱网捞优惠")) {
				
				webView.loadUrl(getIntent().getStringExtra("path"));
				
			}else if(getIntent().getStringExtra("title").equals("CDMA-2000套餐")||
					getIntent().getStringExtra("title").equals("WCDMA套餐")){
				
				// The base URL comes from a system property, or from the literal default when the
				// property is unset.
				webView.loadUrl(System.getProperty(WSClient.CRM_URL_KEY, "http://www.mvno-crm.example:19210/MVNO-CRM-HBH/")+getIntent().getStringExtra("path"));
				
			}else if(getIntent().getStringExtra("title").equals("捞钱网")
					||getIntent().getStringExtra("title").equals("网上商城")){
				UserManager userManager = UserManager.getInstance();
				UserInfo userInfo = userManager.getUserInfo();
				//有手机号时附带手机号及其签名参数
				if(userInfo.getUserPhone() != null){
					// The phone is decrypted with 3DES and sent in the query, along with the MD5
					// of the phone followed by a fixed suffix.
					webView.loadUrl(System.getProperty(WSClient.SHOP_URL_KEY, "http://mgc.mvno-portal.example")+getIntent().getStringExtra("path")
							+"?phoneOrEmail="+Java3DESUtil.decryptThreeDESECB(userInfo.getUserPhone())
							+"&phoneOrEmailEncrypt="+ MD5Utils.getMD5String(Java3DESUtil.decryptThreeDESECB(userInfo.getUserPhone())
							+"SIGN_SALT_PLACEHOLDER"));
				}else{
					webView.loadUrl(System.getProperty(WSClient.SHOP_URL_KEY, "http://mgc.mvno-portal.example")+getIntent().getStringExtra("path"));
				}
			}else{
				checkSession();
			}
		}
		
	}
    /**
     * 检查session
     */
    private void checkSession(){
    	// A token status sends the user to LoginActivity through a dialog that cannot be dismissed
    	// otherwise. A success status loads the CRM page with the current phone URL-encoded as
    	// telPhone. Any other status does nothing.
    	ResourceWS.getAuthor(getContext(), new BaseResponseHandler(){
    		public void onSuccess(int statusCode, String response) {
				try {
					JSONObject jsonObject = new JSONObject(response);
					if(jsonObject.getString("status").equals(C.WS_RSP_STATUS_TOKEN)){
						webView.setVisibility(View.GONE);
				           CommAlertDialog.showInfoDialog(WebViewActivity.this, 
				        		   jsonObject.optString("msg"),
				        		   null, false, false,
				        		   new OnDialogClickListener() {
					 				@Override
									public void onClick(View v) {
										Intent intent = new Intent(WebViewActivity.this.getContext(),
												LoginActivity.class);
										startActivity(intent);
										finish();
									}
								   });
					}else if(jsonObject.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
						String url = System.getProperty(WSClient.CRM_URL_KEY, "http://www.mvno-crm.example:19210/MVNO-CRM-HBH/")+getIntent().getStringExtra("path")
								+"?telPhone="+StringB.encodeParam(UserManager.getInstance().getCurrentUserPhone());

						// Cookies are copied before loadUrl so the first request already carries
						// the session.
						synCookies(WebViewActivity.this.getContext(), url);
						webView.loadUrl(url);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showError();
				}
			}
		});
	}
    
    /**
     * 将session同步到cookie
     */
    public static void synCookies(Context context , String url){
		
		// createInstance must run before CookieSyncManager.getInstance() below.
		CookieSyncManager.createInstance(context);
		
    	CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// Clears every WebView cookie, so after the copy only the client store's cookies remain;
		// an empty store leaves none.
		cookieManager.removeAllCookie();//移除

		PersistentCookieStore cookieStore = new PersistentCookieStore(context);
		List<Cookie> cookies = cookieStore.getCookies();
		
		for (Cookie cookie : cookies) {
        	// Only name and value are copied, so each cookie is scoped to url rather than to its
        	// own domain or path.
        	String cookieString = cookie.getName()+"="+cookie.getValue();
        	cookieManager.setCookie(url, cookieString);
        	CookieSyncManager.getInstance().sync();
		}
    }

	/**
	 * Shows only the toast; the load_error layout stays hidden.
	 */
	public void showError(){
		webView.setVisibility(View.GONE);
		CommToast.showInfo(getContext(), getString(R.string.request_faile));
	}

	/**
	 * 释放WebView的资源
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Detaches the WebView from its parent before destroy.
		layout_web.removeAllViews();
		webView.destroy();
	}
	
	
	public void backClick(View v) {
		// Same rule as onKeyDown: step back in history unless that would return to the loading
		// page.
		if (webView.canGoBack() && !filterFinalJumpPage()) {
			webView.goBack();
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (filterFinalJumpPage()) {
				finish();
				// Returning false after finish lets the key event pass on.
				return false;
			} else {
				webView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 根据加载记录过滤最终跳转页面
	 */
	private boolean filterFinalJumpPage() {
		loadHistoryUrls = webView.copyBackForwardList();
		int currentIndex = loadHistoryUrls.getCurrentIndex();
		if ((currentIndex - 1) == 0
				&& loadHistoryUrls.getItemAtIndex(currentIndex - 1).getUrl()
						.contains("lottery/loadingPage")) {
			return true;
		}
		return false;
	}

	private static class MyHandler extends Handler {
		private WeakReference<WebViewActivity> activity;

		public MyHandler(WebViewActivity activity) {
			super();
			this.activity = new WeakReference<WebViewActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			WebViewActivity activity = this.activity.get();
			// Returns early once the activity has been collected; messages get no further
			// handling.
			if(activity == null) return;

		}
	}
}
