/*
 * Wraps one shared AsyncHttpClient that sends requests to a CRM base address and relays the
 * library callbacks to a BaseResponseHandler or the caller's binary handler. reset must run before
 * any request method, because each of them calls the shared client without a null check. getJson
 * and getImage first check connectivity and set the timeout; getStr and getAuthor send GET
 * requests without either step. cancel and reset stop the requests tied to a context, and reset
 * also starts a fresh client with an emptied cookie store.
 */
package com.valvalio.zt4android.webservice;

import android.content.Context;

import com.valvalio.zt4android.utils.ViewUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * webservice web服务
 * 
 *
 */
public class WSClient {

	/**
	 * Null until reset is first called; a request made before then throws inside its try block and
	 * is reported to the handler as a failure.
	 */
	private static AsyncHttpClient client;

	public final static int TIMEOUT = 25000;

	public final static String CHARSET = "UTF-8";

	/**
	 * CRM地址的设置(系统属性)，未设置时用代码中的地址
	 */
	public final static String CRM_URL_KEY = "crm.url";

	/**
	 * 网上商城地址的设置(系统属性)，未设置时用代码中的地址
	 */
	public final static String SHOP_URL_KEY = "shop.url";

	/**
	 * 终止请求，新建客户端并清空cookies缓存
	 * @param context
	 */
	public static void reset(Context context) {
		// Stops, with interruption, the old client's requests for this context before the client
		// is replaced, so they are not left running on the discarded instance.
		if (client != null) {
			client.cancelRequests(context, true);
		}
		client = new AsyncHttpClient();
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		// Empties the saved cookies so the new client starts without cookies from earlier
		// requests.
		myCookieStore.clear();
		client.setCookieStore(myCookieStore);
	}

	/**
	 * 只清空cookies
	 * @param context
	 */
	public static void clear(Context context) {
		// The client is not replaced and its requests keep running; only the saved cookies are
		// cleared.
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		myCookieStore.clear();
	}

	/**
	 * 终止请求
	 * @param context
	 */
	public static void cancel(Context context) {
		if (client != null) {
			client.cancelRequests(context, true);
		}
	}

	/**
	 * 请求json数据
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getJson(Context context, String url, RequestParams params, BaseResponseHandler responseHandler) {
		// Uses the default 25-second timeout.
		return getJson(context, url, WSClient.TIMEOUT, params, responseHandler);
	}

	/**
	 * 请求json数据
	 * @param context
	 * @param url
	 * @param timeout
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getJson(Context context, String url, int timeout, RequestParams params, final BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			// When the check reports no network, no request is sent, null is returned and none of
			// the handler's callbacks run.
			if (ViewUtils.checkNetworkWithToast(context)) {
				if (params != null) {
					// Adds the current time in milliseconds to each non-null parameter set; a null
					// params object is sent without it.
					params.put("timestamp", System.currentTimeMillis());
				}
				// The timeout is set on the shared client, so it also applies to later requests,
				// including getStr and getAuthor, which never set one.
				client.setTimeout(timeout);
				// Sent as a POST to the CRM base address plus the given path, despite the method
				// name.
				handle = client.post(context, getAbsoluteUrl(url), params, new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						responseHandler.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						responseHandler.onSuccess(statusCode, response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						// Both failure forms pass only the throwable and an empty message; the
						// status code and any error body are dropped.
						responseHandler.onFailure(throwable, "");
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
						responseHandler.onFailure(throwable, "");
					}

					@Override
					public void onFinish() {
						responseHandler.onFinish();
					}
				});
			}
		} catch (Exception e) {
			// Also reached when the client is null, so the caller sees a failure and gets a null
			// handle.
			responseHandler.onFailure(e, "");
		}
		return handle;
	}

	/**
	 * 请求string数据
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getStr(Context context, String url, RequestParams params, final BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			// Sends a GET with the params as given, with no timestamp and no connectivity check;
			// the response is decoded as UTF-8.
			handle = client.get(context, getAbsoluteUrl(url), params, new TextHttpResponseHandler(CHARSET) {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
					// Defers to the base class; responseHandler is not called from this override.
					super.onFailure(statusCode, headers, responseBytes, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					responseHandler.onSuccess(statusCode, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					responseHandler.onFailure(throwable, "");
				}

				@Override
				public void onFinish() {
					responseHandler.onFinish();
				}
			});
		} catch (Exception e) {
			responseHandler.onFailure(e, "");
		}

		return handle;
	}

	/**
	 * 获得completeUrl
	 *
	 * @param relativeUrl
	 * @return
	 */
	private static String getAbsoluteUrl(String relativeUrl) {
		// With crm.url unset, a path such as "user/info" becomes the default base address followed
		// by "user/info"; nothing adds or removes a slash between the two parts.
		return System.getProperty(CRM_URL_KEY, "http://www.crm-service.example:19210/MVNO-CRM-HBH/") + relativeUrl;
	}

	/**
	 * 请求图片
	 * @param context
	 * @param url
	 * @param timeout
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getImage(Context context, String url,int timeout, BinaryHttpResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			if (ViewUtils.checkNetworkWithToast(context)) {
				client.setTimeout(timeout);
				// Successes and failures go to the caller's handler with headers and raw bytes;
				// its onStart is not forwarded because this wrapper does not override it.
				handle = client.get(context, getAbsoluteUrl(url), new BinaryHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
						responseHandler.onSuccess(statusCode, headers, binaryData);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
						responseHandler.onFailure(statusCode, headers, binaryData, error);
					}

					@Override
					public void onFinish() {
						responseHandler.onFinish();
					}
				});
			}
		} catch (Exception e) {
			// Any exception before or while sending is reported with status 9999 and null headers,
			// body and error.
			responseHandler.onFailure(9999, null, null, null);
		}

		return handle;
	}

	/**
	 * 请求string数据（使用完整url）
	 * @param context
	 * @param url
	 * @param params
	 * @param responseHandler
	 * @return
	 */
	public static RequestHandle getAuthor(Context context, String url, RequestParams params, final BaseResponseHandler responseHandler) {
		RequestHandle handle = null;
		try {
			// The url is used unchanged, without the CRM base address, so it must already be a
			// complete address.
			handle = client.get(context, url, params, new TextHttpResponseHandler(CHARSET) {
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
					super.onFailure(statusCode, headers, responseBytes, throwable);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseBody) {
					responseHandler.onSuccess(statusCode, responseBody);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					responseHandler.onFailure(throwable, "");
				}

				@Override
				public void onFinish() {
					responseHandler.onFinish();
				}
			});
		} catch (Exception e) {
			responseHandler.onFailure(e, "");
		}

		return handle;
	}
}
