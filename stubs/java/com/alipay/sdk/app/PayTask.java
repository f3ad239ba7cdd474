// 替身：代替支付宝移动支付 SDK 中本程序调用的 com.alipay.sdk.app.PayTask。
// 计费服务不在此重建：默认每笔支付都答 resultStatus 6001（用户中途取消），
// 只有测试自己调用 setNextResultStatus 才能让下一笔答 9000（支付成功）。
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static String nextResultStatus = "6001";
	private static String lastPayInfo;

	public PayTask(Activity activity) {
	}

	/**
	 * 支付（真 SDK 会阻塞，须在非主线程调用）。
	 * 返回 resultStatus={..};memo={..};result={..}，成功时 result 带回订单串。
	 */
	public String pay(String payInfo) {
		lastPayInfo = payInfo;
		String status = nextResultStatus;
		nextResultStatus = "6001";
		if ("9000".equals(status)) {
			return "resultStatus={9000};memo={};result={" + payInfo + "&success=\"true\"}";
		}
		return "resultStatus={" + status + "};memo={用户中途取消};result={}";
	}

	/** 仅供测试：下一笔支付的 resultStatus（如 "9000" 成功、"8000" 确认中），只管一笔 */
	public static void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	/** 仅供测试：最近一笔支付收到的订单串 */
	public static String getLastPayInfo() {
		return lastPayInfo;
	}
}
