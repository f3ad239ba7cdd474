// 替身：代替 MMWeather 天气引擎中本程序调用的 com.magicmod.mmweather.engine.WeatherResProvider（天气的显示资源）。
package com.magicmod.mmweather.engine;

import android.content.Context;

public class WeatherResProvider {

	/** 取供显示的当天预报：本替身的表已是显示形式，原样返回 */
	public WeatherInfo.DayForecast getPreFixedWeatherInfo(Context context, WeatherInfo.DayForecast day) {
		return day;
	}

	/** 天气代码的图标：应用的 drawable weather_<代码>，没有则 weather_na */
	public int getWeatherIconResId(Context context, int conditionCode, String iconSet) {
		int id = context.getResources().getIdentifier("weather_" + conditionCode, "drawable", context.getPackageName());
		if (id == 0) {
			id = context.getResources().getIdentifier("weather_na", "drawable", context.getPackageName());
		}
		return id;
	}
}
