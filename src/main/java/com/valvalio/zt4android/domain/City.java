/*
 * Holds a city's name and code, set once by the constructor and read only through getters.
 */
package com.valvalio.zt4android.domain;

/**
 * 城市
 */
public class City {
	private String cityName;
	private String cityCode;

	public City(String cityName, String cityCode) {
		super();
		this.cityName = cityName;
		this.cityCode = cityCode;
	}

	public String getCityName() {
		return cityName;
	}

	public String getCityCode() {
		return cityCode;
	}

}
