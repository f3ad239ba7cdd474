// 替身：代替 MMWeather 天气引擎中本程序用到的 com.magicmod.mmweather.engine.WeatherInfo（一城的天气预报）。
package com.magicmod.mmweather.engine;

import java.util.ArrayList;

public class WeatherInfo {

	/** 一天的预报 */
	public static class DayForecast {
		private final String city;
		private final String temperature;
		private final int conditionCode;

		DayForecast(String city, String temperature, int conditionCode) {
			this.city = city;
			this.temperature = temperature;
			this.conditionCode = conditionCode;
		}

		public String getCity() {
			return city;
		}

		/** 带单位的气温，如 "26°C" */
		public String getTemperature() {
			return temperature;
		}

		public int getConditionCode() {
			return conditionCode;
		}
	}

	private final ArrayList<DayForecast> days;

	WeatherInfo(ArrayList<DayForecast> days) {
		this.days = days;
	}

	/** 逐日预报，第一项是当天 */
	public ArrayList<DayForecast> getDayForecast() {
		return days;
	}
}
