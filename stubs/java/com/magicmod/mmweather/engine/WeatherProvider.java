// 替身：代替 MMWeather 天气引擎中本程序调用的 com.magicmod.mmweather.engine.WeatherProvider。
// 不联网：城市与天气只来自下面的 TABLE；表里没有的城市查不到地点，也没有天气。
package com.magicmod.mmweather.engine;

import java.util.ArrayList;
import java.util.List;

public class WeatherProvider {

	/** 天气表：城市、城市编号、当天气温（摄氏度）、天气代码（Yahoo 代码，图标 weather_<代码>） */
	private static final String[][] TABLE = {
		{ "北京", "101010100", "26", "32" },
		{ "上海", "101020100", "28", "26" },
		{ "广州", "101280101", "31", "11" },
		{ "南京", "101190101", "24", "26" },
		{ "哈尔滨", "101050101", "-8", "16" },
	};

	/** 地点查询的结果 */
	public static class LocationResult {
		public String id;
		public String city;
		public String countryId;
		public String country;
		public String postal;
	}

	private final WeatherResProvider resProvider = new WeatherResProvider();

	/** 按城市名查地点：表里同名的各城市；没有则为空表 */
	public List<LocationResult> getLocations(String input) {
		List<LocationResult> results = new ArrayList<LocationResult>();
		for (String[] row : TABLE) {
			if (row[0].equals(input)) {
				LocationResult r = new LocationResult();
				r.city = row[0];
				r.id = row[1];
				r.countryId = "CN";
				r.country = "中国";
				results.add(r);
			}
		}
		return results;
	}

	/** 按城市编号（编号为空时按城市名）取天气；表里没有则为 null */
	public WeatherInfo getWeatherInfo(String id, String city, boolean metric) {
		for (String[] row : TABLE) {
			if (id != null && id.length() > 0 ? row[1].equals(id) : row[0].equals(city)) {
				int celsius = Integer.parseInt(row[2]);
				String temperature = metric ? celsius + "°C" : Math.round(celsius * 9 / 5.0 + 32) + "°F";
				ArrayList<WeatherInfo.DayForecast> days = new ArrayList<WeatherInfo.DayForecast>();
				days.add(new WeatherInfo.DayForecast(row[0], temperature, Integer.parseInt(row[3])));
				return new WeatherInfo(days);
			}
		}
		return null;
	}

	public WeatherResProvider getWeatherResProvider() {
		return resProvider;
	}
}
