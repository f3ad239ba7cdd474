// 替身：代替百度定位 SDK 中本程序用到的 com.baidu.location.BDLocation（一次定位结果）。
package com.baidu.location;

public class BDLocation {

	/** 网络定位成功 */
	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final float radius;
	private final String city;

	BDLocation(int locType, float radius, String city) {
		this.locType = locType;
		this.radius = radius;
		this.city = city;
	}

	public int getLocType() {
		return locType;
	}

	/** 定位精度半径（米） */
	public float getRadius() {
		return radius;
	}

	/** 城市名；定位选项没要地址时为 null */
	public String getCity() {
		return city;
	}
}
