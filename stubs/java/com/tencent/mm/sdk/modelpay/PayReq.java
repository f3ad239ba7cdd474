// 替身：代替微信开放平台 SDK 中本程序用到的 com.tencent.mm.sdk.modelpay.PayReq（支付请求，只含程序填写的字段）。
package com.tencent.mm.sdk.modelpay;

public class PayReq {
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;
}
