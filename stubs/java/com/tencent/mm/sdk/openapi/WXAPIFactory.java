// 替身：代替微信开放平台 SDK 中本程序调用的 com.tencent.mm.sdk.openapi.WXAPIFactory。
// 计费服务不在此重建：给出的 IWXAPI 如同手机上没装微信，收下请求但不付款（sendReq 答 false）。
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {

	private static PayReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(PayReq req) {
				lastReq = req;
				// Always false; the real SDK passes the request to WeChat.
				return false;
			}
		};
	}

	/** 仅供测试：最近一次 sendReq 收到的支付请求 */
	public static PayReq getLastReq() {
		return lastReq;
	}
}
