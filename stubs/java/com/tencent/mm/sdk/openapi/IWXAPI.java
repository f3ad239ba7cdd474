// 替身：代替微信开放平台 SDK 中本程序调用的 com.tencent.mm.sdk.openapi.IWXAPI。
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelpay.PayReq;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** 发请求给微信；未装微信时答 false */
	boolean sendReq(PayReq req);
}
