// 替身：代替百度定位 SDK 中本程序用到的 com.baidu.location.BDLocationListener。
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
