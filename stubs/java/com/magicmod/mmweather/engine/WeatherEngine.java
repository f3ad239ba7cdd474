// 替身：代替 MMWeather 天气引擎中本程序调用的 com.magicmod.mmweather.engine.WeatherEngine。
// 不联网：天气由 WeatherProvider 里的小表给出。
package com.magicmod.mmweather.engine;

import android.app.Application;

public class WeatherEngine {

	private static WeatherEngine instance;

	private final WeatherProvider provider = new WeatherProvider();

	private WeatherEngine() {
	}

	public static synchronized WeatherEngine getinstance(Application app) {
		if (instance == null) {
			instance = new WeatherEngine();
		}
		return instance;
	}

	public WeatherProvider getWeatherProvider() {
		return provider;
	}
}
