// 替身：代替 MMWeather 天气引擎中本程序调用的 com.magicmod.mmweather.config.Preferences（天气设置）。
// 所选城市的编号与名称存在 SharedPreferences "mmweather" 里。
package com.magicmod.mmweather.config;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

	private static final String PREFS_NAME = "mmweather";
	private static final String KEY_CITY_ID = "city_id";
	private static final String KEY_CITY_NAME = "city_name";
	private static final String KEY_METRIC = "use_metric";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 是否用摄氏度，默认是 */
	public static boolean isMetric(Context context) {
		return prefs(context).getBoolean(KEY_METRIC, true);
	}

	/** 所选城市编号，未选为 "" */
	public static String getCityID(Context context) {
		return prefs(context).getString(KEY_CITY_ID, "");
	}

	/** 所选城市名，未选为 "" */
	public static String getCityName(Context context) {
		return prefs(context).getString(KEY_CITY_NAME, "");
	}

	public static void setCityID(Context context, String id) {
		prefs(context).edit().putString(KEY_CITY_ID, id).commit();
	}

	public static void setCityName(Context context, String name) {
		prefs(context).edit().putString(KEY_CITY_NAME, name).commit();
	}
}
