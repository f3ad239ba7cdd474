/*
 * Connects to a paired Bluetooth card reader, reads one identity card and forwards its details to
 * UserCheckActivity. Tapping the status text opens DeviceListActivity; the returned address is
 * opened through BlueReaderHelper, and on success ReadTask calls read off the main thread, parses
 * the JSON reply into card and fills the views. The helper's Handler only updates the status text,
 * and next refuses to go on until a card has been parsed.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralvivan.model.IdentityCardZ;

import com.valvalio.zt4android.db.BlueReaderHelper;

import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 南京亿数实名认证设备读卡：选择已配对的读卡器，读出身份证并显示，下一步进入号码校验
 */
public class IdCardReadActivity extends Activity {
	/**
	 * Matched in onActivityResult to recognise the reader picker's reply.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private BlueReaderHelper mBlueReaderHelper;
	// 读卡器的蓝牙地址和名称
	private String Blueaddress;
	private String deviceName;
	// 读出的身份证，未读出时为 null
	private IdentityCardZ card;
	private TextView readingText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_idcard);
		readingText = (TextView) findViewById(R.id.Readingtext);
		// The helper posts status here; message 112 carries the device name in obj, which next
		// later passes on as netType.
		mBlueReaderHelper = new BlueReaderHelper(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 112) {// 连接成功
					deviceName = (String) msg.obj;
					readingText.setText(deviceName + "连接成功!");
				} else if (msg.what == 10000001) {
					readingText.setText("开始读卡......");
				}
			}
		});
		// 点击读卡状态：选择读卡器后读卡
		readingText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(IdCardReadActivity.this, DeviceListActivity.class),
						REQUEST_CONNECT_DEVICE);
			}
		});
		findViewById(R.id.next_btns).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker leaves the previous address and card as they were.
		if (requestCode == REQUEST_CONNECT_DEVICE && resultCode == Activity.RESULT_OK) {
			Blueaddress = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
			// Reading starts only when openBlueConnect reports success; otherwise the user is
			// asked to pick again.
			if (mBlueReaderHelper.openBlueConnect(Blueaddress)) {
				new ReadTask().executeOnExecutor(Executors.newCachedThreadPool());
			} else {
				readingText.setText("读卡器连接失败，请重新选择!");
			}
		}
	}

	/**
	 * 读卡任务：在后台读卡，读出后显示身份证
	 */
	private class ReadTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a worker thread; the returned string is handed to onPostExecute on the main
			// thread.
			return mBlueReaderHelper.read();
		}

		@Override
		protected void onPostExecute(String cardInfo) {
			try {
				// Any parse failure clears card, so a card read earlier is dropped and next will
				// refuse.
				card = new ObjectMapper().readValue(cardInfo, IdentityCardZ.class);
			} catch (Exception e) {
				card = null;
				readingText.setText("无法读取信息请重试!");
				return;
			}
			((TextView) findViewById(R.id.name)).setText(card.name);
			((TextView) findViewById(R.id.number)).setText(card.cardNo);
			((TextView) findViewById(R.id.address)).setText(card.address);
			// The photo is raw image bytes; with none, the previous image view content is left
			// alone.
			if (card.avatar != null) {
				((ImageView) findViewById(R.id.idimg)).setImageBitmap(BitmapFactory.decodeByteArray(card.avatar, 0,
						card.avatar.length));
			}
			readingText.setText("读取成功!");
		}
	}

	/**
	 * 下一步：把身份证资料交给号码校验界面（与 OpenIdCardActivity 相同）
	 */
	private void next() {
		// Guards against continuing before a successful read.
		if (card == null) {
			Toast.makeText(getApplicationContext(), "请先读取身份证", Toast.LENGTH_LONG).show();
			return;
		}
		Intent intent = new Intent();
		intent.setClass(this, UserCheckActivity.class);
		// The phone number given to this screen is passed on unchanged.
		intent.putExtra("phone", getIntent().getStringExtra("phone"));
		intent.putExtra("Blueaddress", Blueaddress);
		intent.putExtra("custName", card.name);
		intent.putExtra("certNum", card.cardNo);
		intent.putExtra("certAddress", card.address);
		// 证件照为 Base64 文本
		intent.putExtra("front_phone_path", card.avatar == null ? null : Base64.encodeToString(card.avatar,
				Base64.DEFAULT));
		intent.putExtra("netType", deviceName);
		startActivity(intent);
	}
}
