/*
 * WebView with JavaScript on that forwards page, title and error callbacks to one optional
 * listener. It also runs a 25-second watchdog: each page start reposts a timeout task, page finish
 * or error removes it, and if the task fires the load is stopped and onTimeOut is reported. Every
 * listener call is null-checked, so the view works without setStatusListener.
 */
package com.valvalio.zt4android.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 通知加载状态的 WebView，页面开始加载后超时未完成时通知超时
 */
public class CommonWebView extends WebView {

	/** 加载超时时间（毫秒） */
	private static final long TIME_OUT = 25000;

	/**
	 * 加载状态监听
	 */
	public interface WebViewStatusListener {
		boolean onShouldOverrideUrlLoading(String url);

		void onReceivedTitle(String title);

		void onRecevieError();

		void onPageStarted(String url);

		void onPageFinished();

		void onTimeOut();
	}

	private WebViewStatusListener statusListener;
	/**
	 * Bound to the thread that constructs the view, so the timeout task runs there.
	 */
	private Handler handler = new Handler();
	private Runnable timeOutTask = new Runnable() {
		@Override
		public void run() {
			stopLoading();
			if (statusListener != null) {
				statusListener.onTimeOut();
			}
		}
	};

	public CommonWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setJavaScriptEnabled(true);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Without a listener this returns false and the WebView loads the URL itself.
				return statusListener != null
						&& statusListener.onShouldOverrideUrlLoading(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Removing first keeps a single pending timeout, so each new page start restarts
				// the 25-second count.
				handler.removeCallbacks(timeOutTask);
				handler.postDelayed(timeOutTask, TIME_OUT);
				if (statusListener != null) {
					statusListener.onPageStarted(url);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				handler.removeCallbacks(timeOutTask);
				if (statusListener != null) {
					statusListener.onPageFinished();
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				handler.removeCallbacks(timeOutTask);
				if (statusListener != null) {
					statusListener.onRecevieError();
				}
			}
		});
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				if (statusListener != null) {
					statusListener.onReceivedTitle(title);
				}
			}
		});
	}

	public void setStatusListener(WebViewStatusListener listener) {
		statusListener = listener;
	}

	@Override
	public void destroy() {
		// Removed first so a pending timeout cannot call stopLoading on a destroyed view.
		handler.removeCallbacks(timeOutTask);
		super.destroy();
	}
}
