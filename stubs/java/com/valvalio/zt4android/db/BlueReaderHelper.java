// 替身：代替身份证阅读器厂商 SDK 的蓝牙读卡类 BlueReaderHelper（程序里放在 db 包下）。
// 阅读器是设备：本替身只连已配对的蓝牙设备，读出的是本次运行提供的身份证数据，
// 即 Java 系统属性 idcard.file 所指文件的内容（IdentityCardZ 的 JSON）；没有提供则读卡失败（read() 为 null）。
// 第二种读卡器（南京亿数，IdCardReadActivity）的厂商代码不在源码中，也经由本替身读卡。
package com.valvalio.zt4android.db;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import java.io.File;
import java.nio.file.Files;

public class BlueReaderHelper {

	/** 设置：身份证数据文件路径的系统属性名 */
	public static final String CARD_FILE_KEY = "idcard.file";

	/** 消息：蓝牙连接成功（obj 为设备名） */
	private static final int MSG_CONNECT_OK = 112;
	/** 消息：蓝牙连接失败（obj 为设备地址） */
	private static final int MSG_CONNECT_FAIL = 113;
	/** 消息：开始读卡 */
	private static final int MSG_READ_START = 10000001;

	private final Handler handler;
	private boolean connected;
	private String serverAddress;
	private int serverPort;

	public BlueReaderHelper(Context context, Handler handler) {
		this.handler = handler;
	}

	/** 设置解码服务器地址 */
	public void setServerAddress(String address) {
		this.serverAddress = address;
	}

	/** 设置解码服务器端口 */
	public void setServerPort(int port) {
		this.serverPort = port;
	}

	/** 连接给定地址的阅读器：只有该地址是已配对的蓝牙设备才连得上 */
	public boolean openBlueConnect(String mac) {
		connected = false;
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled() && adapter.getBondedDevices() != null) {
			for (BluetoothDevice device : adapter.getBondedDevices()) {
				if (device.getAddress().equalsIgnoreCase(mac)) {
					connected = true;
					handler.obtainMessage(MSG_CONNECT_OK, device.getName()).sendToTarget();
					return true;
				}
			}
		}
		handler.obtainMessage(MSG_CONNECT_FAIL, mac).sendToTarget();
		return false;
	}

	/** 读卡（阻塞，须在非主线程调用）：返回身份证 JSON；未连接或没有提供数据时返回 null */
	public String read() {
		if (!connected) {
			return null;
		}
		handler.sendEmptyMessage(MSG_READ_START);
		String path = System.getProperty(CARD_FILE_KEY);
		if (path == null) {
			return null;
		}
		try {
			return new String(Files.readAllBytes(new File(path).toPath()), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}
}
