/*
 * Shows the names and addresses of already paired Bluetooth devices and returns the tapped one's
 * address under EXTRA_DEVICE_ADDRESS with RESULT_OK; leaving without a tap keeps the
 * RESULT_CANCELED set in onCreate.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

/**
 * 选择蓝牙读卡器：列出已配对的蓝牙设备，点选后把设备地址返回给调用界面
 */
public class DeviceListActivity extends Activity {
	/**
	 * 返回结果中设备地址的键
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		// 未选择设备就返回时为取消
		setResult(Activity.RESULT_CANCELED);

		ArrayAdapter<String> pairedDevices = new ArrayAdapter<String>(this, R.layout.device_name);
		ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
		pairedListView.setAdapter(pairedDevices);
		pairedListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// 每行为“名称\n地址”，地址为末尾17个字符
				String info = ((TextView) v).getText().toString();
				Intent intent = new Intent();
				// A colon-separated Bluetooth hardware address is six two-digit hex groups plus
				// five colons, 6×2 + 5 = 17 characters, so the row's tail is exactly the address.
				intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		// Only bonded devices are listed; no discovery scan is started.
		Set<BluetoothDevice> devices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
		if (devices == null || devices.isEmpty()) {
			((TextView) findViewById(R.id.title_paired_devices)).setText(R.string.none_paired);
		} else {
			for (BluetoothDevice device : devices) {
				// The click handler depends on this name, newline, address format when it cuts off
				// the last 17 characters.
				pairedDevices.add(device.getName() + "\n" + device.getAddress());
			}
		}
	}
}
