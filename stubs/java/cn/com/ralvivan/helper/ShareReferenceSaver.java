// 替身：代替身份证阅读器厂商 SDK 的 cn.com.ralvivan.helper.ShareReferenceSaver（读卡设置的存取）。
// 设置存在 SharedPreferences "ShareReferenceSaver" 里。
package cn.com.ralvivan.helper;

import android.content.Context;

public class ShareReferenceSaver {

	private static final String PREFS_NAME = "ShareReferenceSaver";

	/** 取一项设置，没有为 "" */
	public static String getData(Context context, String key) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
	}
}
