// 替身：代替银联手机支付控件（UnionPay UPPay 插件 SDK）中本程序调用的 com.unionpay.UPPayAssistEx。
// 计费服务不在此重建：默认每笔支付都答“用户取消”（pay_result = "cancel"），
// 只有测试自己调用 setNextResult 才能让下一笔答“success”。
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;

public class UPPayAssistEx {

	/** 控件回传结果时用的请求码 */
	private static final int REQUEST_CODE = 10;

	private static String nextResult = "cancel";
	private static String lastTn;

	/**
	 * 启动支付：控件随即在主线程把结果（Intent 的 extra "pay_result"）交给调用方 Activity 的
	 * onActivityResult，结果码 RESULT_OK。返回 0 表示控件已启动。
	 */
	public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
		lastTn = tn;
		final String result = nextResult;
		nextResult = "cancel";
		if (!(context instanceof Activity)) {
			return 0;
		}
		final Activity activity = (Activity) context;
		// Posts the result straight to onActivityResult with no payment screen; the real SDK opens
		// its payment activity first.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Intent data = new Intent();
				data.putExtra("pay_result", result);
				try {
					Method m = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
					m.setAccessible(true);
					m.invoke(activity, REQUEST_CODE, Activity.RESULT_OK, data);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		});
		return 0;
	}

	/** 安装控件：本替身装不了，答失败 */
	public static boolean installUPPayPlugin(Context context) {
		return false;
	}

	/** 仅供测试：下一笔支付回传的 pay_result（"success"、"fail" 或 "cancel"），只管一笔 */
	public static void setNextResult(String result) {
		nextResult = result;
	}

	/** 仅供测试：最近一笔支付收到的交易流水号 tn */
	public static String getLastTn() {
		return lastTn;
	}
}
