// 替身：代替百度定位 SDK 中本程序用到的 com.baidu.location.LocationClientOption（定位选项）。
package com.baidu.location;

public class LocationClientOption {

	/** 定位模式 */
	public enum LocationMode {
		Battery_Saving
	}

	/**
	 * Only isNeedAddress is read here; Baidu applies the rest.
	 */
	LocationMode locationMode;
	String coorType;
	boolean needDeviceDirect;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
		this.locationMode = mode;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setNeedDeviceDirect(boolean needDeviceDirect) {
		this.needDeviceDirect = needDeviceDirect;
	}

	/** 是否要地址信息（城市名） */
	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
