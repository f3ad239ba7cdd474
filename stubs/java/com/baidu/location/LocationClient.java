// 替身：代替百度定位 SDK 中本程序调用的 com.baidu.location.LocationClient。
// 定位是设备：本替身报出设置所指的地方，即 Java 系统属性 baidu.location.city（默认“北京”），
// 作为一次网络定位，在 requestLocation() 之后于主线程交给已登记的监听器。
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	/** 设置：所报城市的系统属性名 */
	public static final String CITY_KEY = "baidu.location.city";

	private static final float RADIUS = 500.0f;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * 请求一次定位：结果随后在主线程交给此时已登记的各监听器。
	 * 返回 0 表示已发出请求，1 表示服务未启动。
	 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		// Unlike the Baidu SDK, this never answers 2 (no listener) or 6 (requests too close
		// together).
		String city = option.isNeedAddress ? System.getProperty(CITY_KEY, "北京") : null;
		final BDLocation location = new BDLocation(BDLocation.TypeNetWorkLocation, RADIUS, city);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(location);
				}
			}
		});
		return 0;
	}
}
