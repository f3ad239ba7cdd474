/*
 * Reads an identity card over a Bluetooth card reader and collects two more chosen photos for
 * account opening, then hands everything to UserCheckActivity. The user first picks a reader
 * through DeviceListActivity, which sets Blueaddress. A read then opens the connection through
 * BlueReaderHelper and runs BlueReadTask off the UI thread. The task parses the JSON result into
 * IdentityCardZ, fills and locks the text fields, and keeps the avatar as Base64 in
 * front_phone_path. During the read, BlueReaderHelper posts status codes through the static
 * uiHandler, which MyHandler turns into tv_info text and button resets. submitCard checks that the
 * scan and both photo paths are present before forwarding them.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.ralvivan.helper.ShareReferenceSaver;
import cn.com.ralvivan.model.IdentityCardZ;

import com.valvalio.zt4android.db.BlueReaderHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.Executors;

import org.codehaus.jackson.map.ObjectMapper;

public class OpenIdCardActivity extends Activity
{
	private static final String TAG = "OpenIdCardActivity";
	/**
	 * Serves both as the request code for idCardBack's picker and as the iselectNowtype marker set
	 * by cardFrontPic.
	 */
	public static final int TO_SELECT_PHOTO = 3;
	public static final int TO_SELECT_BACK_PHONE = 4;
	public static final int TO_SIM_SELECT_BACK_PHONE = 5;

	private static final int REQUEST_CONNECT_DEVICE = 1;
	private BlueReaderHelper mBlueReaderHelper;
	/**
	 * Preference keys that initShareReference reads for the saved server host and port.
	 */
	private static final String PORT_KEY1 = "CN.COM.SENTER.PORT_KEY1";
	private static final String SERVER_KEY1 = "CN.COM.SENTER.SERVER_KEY1";
	private int iselectNowtype = 0;
	private int server_port = 0;
	private boolean isBlue;
	private boolean openblueok;
	private String server_address = "";
	private EditText ed_name;
	private EditText ed_card;
	private EditText ed_address;
	private static final int SCANNING_REQUEST_CODE = 1;
	private static final int REQUEST_CODE = 1;
	/**
	 * Extra key read from a result with request code 1.
	 */
	public static final String EXTRA_FILE_CHOOSER = "选择文件";
	private String picPath = null;
	private Button buttonBT;
	private Button buttonNEXT;
	private boolean bSelServer = false;

	private TextView tv_info;

	private AsyncTask<Void, Void, String> nfcTask = null;

	private BluetoothAdapter mBluetoothAdapter = null;
	private String Blueaddress;

	private ImageView iv_img;
	/**
	 * Base64 JPEG of the avatar decoded from the card; submitCard refuses to continue while it is
	 * empty, so a read that yields a picture is required first.
	 */
	private String front_phone_path;
	private ImageView iv_card;
	private ImageView iv_get;

	/**
	 * These two views hold the chosen photo file paths, and submitCard reads the paths back from
	 * their text.
	 */
	private TextView sim_idcard_back_path;
	private TextView handle_img_path;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.open_account_idcard);

		initViews();

		// The handler must exist before BlueReaderHelper is built, because the helper is given it
		// to post read and connection status.
		uiHandler = new MyHandler(this);

		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// If the adapter is null, then Bluetooth is not supported
		if (mBluetoothAdapter == null)
		{
			Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			isBlue = false;
			openblueok = false;

			// Built before initShareReference runs, because that method pushes host and port into
			// this helper.
			mBlueReaderHelper = new BlueReaderHelper(this, uiHandler);

			// make activity always on the screen
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			// to read server setting in shared preference
			initShareReference();

		}

	}

	/**
	 * Static and replaced on each onCreate; MyHandler, created on the main thread, receives the
	 * codes that the helper and BlueReadTask send.
	 */
	public static Handler uiHandler;

	public void cardFrontPic(View v)
	{
		isBlue = true;
		iselectNowtype = TO_SELECT_PHOTO;
		buttonBT.setBackgroundResource(R.drawable.frame_button_p);

		readCardBlueTooth();
	}

	/**
	 * Needs Blueaddress from the device list and a successful openBlueConnect. The button stays
	 * disabled until onPostExecute or a terminating handler code enables it again, and each read
	 * gets a new cached thread pool.
	 */
	protected void readCardBlueTooth()
	{
		if (Blueaddress == null)
		{
			Toast.makeText(this, "请选择蓝牙设备，再读卡!", Toast.LENGTH_LONG).show();
		}
		else
		{

			if (mBlueReaderHelper.openBlueConnect(Blueaddress))
			{
				buttonBT.setEnabled(false);
				new BlueReadTask().executeOnExecutor(Executors.newCachedThreadPool());
			}
			else
			{
				Toast.makeText(this, "请确认蓝牙设备已经连接，再读卡!", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * Encodes at JPEG quality 100, and Base64.DEFAULT breaks the text into lines. It returns null
	 * for a null bitmap or an IOException.
	 */
	private String bitmapToBase64(Bitmap bitmap)
	{

		String result = null;
		ByteArrayOutputStream baos = null;
		try
		{
			if (bitmap != null)
			{
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (baos != null)
				{
					baos.flush();
					baos.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * doInBackground blocks on the reader call away from the UI thread, and onPostExecute sorts
	 * the returned string into empty, short error code or JSON card data.
	 */
	private class BlueReadTask extends AsyncTask<Void, Void, String>
	{

		@Override
		protected String doInBackground(Void... params)
		{
			String strCardInfo = mBlueReaderHelper.read();
			return strCardInfo;
		}

		@Override
		protected void onPostExecute(String strCardInfo)
		{
			buttonBT.setEnabled(true);
			// A null or empty result goes through the handler as code 90000009, which shows the
			// retry message.
			if (TextUtils.isEmpty(strCardInfo))
			{
				uiHandler.sendEmptyMessage(90000009);
				ButtondefDrawable();
				nfcTask = null;
				return;
			}

			// Results of at most two characters are numeric error codes, for example "3" gives the
			// network timeout text and "-1" the server failure text; anything longer is parsed as
			// JSON.
			if (strCardInfo.length() <= 2)
			{
				readCardFailed(strCardInfo);
				ButtondefDrawable();
				nfcTask = null;
				return;
			}

			ObjectMapper objectMapper = new ObjectMapper();
			IdentityCardZ mIdentityCardZ = new IdentityCardZ();
			try
			{
				mIdentityCardZ = objectMapper.readValue(strCardInfo, IdentityCardZ.class);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e("SENTER.STAGE_LOG", "mIdentityCardZ failed");
				nfcTask = null;
				return;
			}

			// The text fields are filled before the avatar is decoded, so a bad image still leaves
			// name, number and address set and front_phone_path unchanged.
			readCardSuccess(mIdentityCardZ);

			try
			{
				// 将头像数据解码为图片
				Bitmap bm = BitmapFactory.decodeByteArray(mIdentityCardZ.avatar, 0,
						mIdentityCardZ.avatar.length);

				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				iv_img.setMinimumHeight(dm.heightPixels);
				iv_img.setMinimumWidth(dm.widthPixels);
				iv_img.setImageBitmap(bm);
				// Kept for submitCard, which sends it as front_phone_path.
				front_phone_path = bitmapToBase64(bm);
				Log.e("SENTER.STAGE_LOG", "图片成功");
			}
			catch (Exception e)
			{
				Log.e("SENTER.STAGE_LOG", "图片失败" + e.getMessage());
			}

			ButtondefDrawable();
			nfcTask = null;

			super.onPostExecute(strCardInfo);
		}

		private void readCardSuccess(IdentityCardZ identityCard)
		{
			// After a successful read the three fields are disabled, so the card values cannot be
			// edited before submission.
			if (null != identityCard)
			{
				ed_name.setText(identityCard.name);
				ed_card.setText(identityCard.cardNo);
				ed_address.setText(identityCard.address);
				ed_name.setEnabled(false);
				ed_card.setEnabled(false);
				ed_address.setEnabled(false);
			}

			tv_info.setText("读取成功!");
			Log.e("SENTER.STAGE_LOG", "读卡成功!");
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.e("MAIN", "onActivityResult: requestCode=" + requestCode + ", resultCode=" + resultCode);
		// REQUEST_CODE and REQUEST_CONNECT_DEVICE are both 1, so a result for request 1 runs this
		// branch and also the device case in the switch below.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE)
		{
			picPath = data.getStringExtra(EXTRA_FILE_CHOOSER);
			Log.v(TAG, "onActivityResult # pptPath : " + picPath);
			if (null != picPath)
			{
				picPath = data.getStringExtra(EXTRA_FILE_CHOOSER);
				Log.e(TAG, "2.最终选择的图片=" + picPath);
			}
		}
		// Result from idCardBack; the path goes into sim_idcard_back_path, which submitCard sends
		// as backPhoto, and iv_card shows a preview.
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SELECT_PHOTO)
		{
			picPath = data.getStringExtra("photo_path");
			Log.e(TAG, "2.最终选择的图片=" + picPath);
			sim_idcard_back_path.setText(picPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A sample size of 4 decodes a quarter of the width and height, so a 4000x3000 photo
			// becomes 1000x750.
			options.inSampleSize = 4;
			Bitmap b = BitmapFactory.decodeFile(picPath, options);
			iv_card.setImageBitmap(b);
		}
		// Result from sim_back_back; its path goes into handle_img_path, sent as
		// networkProtocolPhoto, and the old preview is cleared first.
		if (resultCode == Activity.RESULT_OK && requestCode == TO_SIM_SELECT_BACK_PHONE)
		{
			picPath = data.getStringExtra("photo_path");
			iv_get.setImageResource(0);
			Log.e(TAG, "3.最终选择的图片=" + picPath);
			handle_img_path.setText(picPath);
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = 4;
			Bitmap b = BitmapFactory.decodeFile(picPath, options);
			iv_get.setImageBitmap(b);
		}
		switch (requestCode)
		{
		case REQUEST_CONNECT_DEVICE:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == Activity.RESULT_OK)
			{
				// Get the device MAC address
				Blueaddress = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);

				// Requires six colon-separated hex pairs such as 00:11:22:AA:BB:CC, 17 characters;
				// a failing address is only reported and Blueaddress keeps it.
				boolean bValidAddress = Blueaddress.matches("([0-9a-fA-F][0-9a-fA-F]:){5}([0-9a-fA-F][0-9a-fA-F])");
				if (bValidAddress == false)
				{
					tv_info.setText("address:" + Blueaddress + " is wrong, length = " + Blueaddress.length());
				}

			}
			break;

		// onStart also uses request code 2 for the Bluetooth enable prompt; only a result code of
		// 100 carries address and port extras, which are then pushed into the helper.
		case 2:
			if (resultCode == 100)
			{
				server_address = data.getExtras().getString("address");
				server_port = data.getExtras().getInt("port");

				Log.e("MAIN", "onActivityResult: " + server_address);
				Log.e("MAIN", "onActivityResult: " + server_port);

				initShareReference();
				bSelServer = false;
			}

			break;

		default:
			break;
		}

	}

	private void initShareReference()
	{
		System.out.println(server_address.length());
		// Saved preferences are only consulted while no address is set; a blank saved host or port
		// falls back to the default host and port 10002.
		if (server_address.length() <= 0)
		{
			if (ShareReferenceSaver.getData(this, SERVER_KEY1).trim().length() < 1)
			{
				server_address = "senter-online.cn";
			}
			else
			{
				server_address = ShareReferenceSaver.getData(this, SERVER_KEY1);
			}

			if (ShareReferenceSaver.getData(this, PORT_KEY1).trim().length() < 1)
			{
				server_port = 10002;
			}
			else
			{
				// The saved port is parsed without trimming, so surrounding spaces or non-digits
				// throw NumberFormatException.
				server_port = Integer.valueOf(ShareReferenceSaver.getData(this, PORT_KEY1));
			}

		}

		mBlueReaderHelper.setServerAddress(server_address);
		mBlueReaderHelper.setServerPort(server_port);
	}

	/**
	 * The chosen device address comes back through onActivityResult under REQUEST_CONNECT_DEVICE.
	 */
	public void receive_blue(View v)
	{
		Intent serverIntent = new Intent(this, DeviceListActivity.class);
		startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
	}

	private void initViews()
	{

		tv_info = (TextView) findViewById(R.id.tv_info);

		buttonBT = (Button) findViewById(R.id.blue_check);
		buttonNEXT = (Button) findViewById(R.id.confirm_btn);

		iv_img = (ImageView) findViewById(R.id.handle_img);
		iv_card = (ImageView) findViewById(R.id.idcard_back);
		iv_get = (ImageView) findViewById(R.id.sim_idcard_back);

		ed_name = (EditText) findViewById(R.id.open_count_name);
		ed_card = (EditText) findViewById(R.id.open_idcard_no);
		ed_address = (EditText) findViewById(R.id.card_address);

		sim_idcard_back_path = (TextView) findViewById(R.id.sim_idcard_back_path);
		handle_img_path = (TextView) findViewById(R.id.handle_img_path);

	}


	/**
	 * All three checks run, so each missing item shows its own toast. The "phone" extra is read
	 * from the launching intent, which must carry extras.
	 */
	public void submitCard(View v)
	{
		String front = front_phone_path;
		String back = sim_idcard_back_path.getText().toString();
		String handle = handle_img_path.getText().toString();
		Boolean valid = true;
		if (TextUtils.isEmpty(front))
		{

			Toast.makeText(getApplicationContext(), "身份证扫描照不能为空", Toast.LENGTH_LONG).show();
			valid = false;
		}
		// An empty path view means no photo was chosen for that slot.
		if (back.equals(""))
		{
			Toast.makeText(getApplicationContext(), "身份证正面不能为空", Toast.LENGTH_LONG).show();
			valid = false;
		}
		if (handle.equals(""))
		{
			Toast.makeText(getApplicationContext(), "身份证反面不能为空", Toast.LENGTH_LONG).show();
			valid = false;
		}

		if (valid)
		{
			Intent intent = new Intent();
			intent.setClass(OpenIdCardActivity.this, UserCheckActivity.class);

			intent.putExtra("phone", getIntent().getExtras().getString("phone"));
			intent.putExtra("Blueaddress", Blueaddress);
			intent.putExtra("custName", ed_name.getText().toString());
			intent.putExtra("certNum", ed_card.getText().toString());
			intent.putExtra("certAddress", ed_address.getText().toString());
			intent.putExtra("front_phone_path", front_phone_path);
			intent.putExtra("netType", "ST710-B");
			intent.putExtra("backPhoto", sim_idcard_back_path.getText().toString());
			intent.putExtra("networkProtocolPhoto", handle_img_path.getText().toString());

			startActivity(intent);
		}

	}

	public void idCardBack(View v)
	{

		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SelectPicActivity.class);
		startActivityForResult(intent, TO_SELECT_PHOTO);
	}

	public void sim_back_back(View v)
	{
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), SelectPicActivity.class);
		startActivityForResult(intent, TO_SIM_SELECT_BACK_PHONE);
	}

	/**
	 * The second call wins, so the button ends with frame_button_p.
	 */
	public void ButtondefDrawable()
	{
		buttonBT.setBackgroundResource(R.drawable.frame_button_d);

		buttonBT.setBackgroundResource(R.drawable.frame_button_p);
	}

	private void readCardFailed(String strcardinfo)
	{
		// parseInt throws NumberFormatException on a short non-numeric result such as "ab", and
		// codes not listed leave tv_info unchanged.
		int bret = Integer.parseInt(strcardinfo);
		switch (bret)
		{
		case 1:
			tv_info.setText("读卡失败!");
			break;
		case 2:
			tv_info.setText("读卡失败!");
			break;
		case 3:
			tv_info.setText("网络超时!");
			break;
		case 4:
			tv_info.setText("读卡失败!");
			break;
		case 5:
			tv_info.setText("照片解码失败!");
			break;
		case -2:
			tv_info.setText("读卡失败!");
			break;
		case -1:
			tv_info.setText("服务器连接失败!");
			break;
		}

	}

	@Override
	public void onStart()
	{
		super.onStart();
		Log.e("blue", "activity onStart");

		// ask the user to turn Bluetooth on if it is off
		if (!mBluetoothAdapter.isEnabled())
		{
			Log.e("blue", "activity isEnabled");
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, 2);
		}
	}

	@Override
	public void onStop()
	{
		Log.e("blue", "activity onStop");
		super.onStop();
	}

	@Override
	public void onPause()
	{
		Log.e("blue", "onPause");
		super.onPause();
	}

	/**
	 * Maps status codes to tv_info text. The codes that end a read, 30000003, 90000009, 90000001
	 * and 90000008, enable buttonBT again and restore its drawable.
	 */
	class MyHandler extends Handler
	{
		private OpenIdCardActivity activity;

		MyHandler(OpenIdCardActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(final Message msg)
		{
			switch (msg.what)
			{
			case 112:
				String devname = (String) msg.obj;
				activity.tv_info.setText(devname + "连接成功!");
				break;
			case 113:
				String devname1 = (String) msg.obj;
				activity.tv_info.setText(devname1 + "连接失败!");
				break;
			case 144:
				String msgbuf = (String) msg.obj;
				activity.tv_info.setText(msgbuf + "连接成功!");
				break;

			case 128:
				String msg1 = (String) msg.obj;
				activity.tv_info.setText(msg1 + "断开连接成功");
				break;
			case 129:
				String msg2 = (String) msg.obj;
				activity.tv_info.setText(msg2 + "断开连接失败");
				break;
			case 30000003:
				buttonBT.setEnabled(true);
				ButtondefDrawable();
				break;
			case 10000001:
				activity.tv_info.setText("开始读卡......");
				break;
			case 20000002:
				// obj must be an Integer percentage, for example 40 shows progress 40%.
				int progress_value = (Integer) msg.obj;
				activity.tv_info.setText("正在读卡......," + "进度：" + progress_value + "%");
				break;
			case 90000009:
				activity.tv_info.setText("无法读取信息请重试!");
				buttonBT.setEnabled(true);
				ButtondefDrawable();
				break;
			case 90000001:
				activity.tv_info.setText("服务器连接失败! 请检查网络。");
				buttonBT.setEnabled(true);
				ButtondefDrawable();
				break;
			case 90000008:
				String str = (String) msg.obj;

				// Text containing "card" means the card was lost or misread. Otherwise the text is
				// split on ':' and the decimal second part is shown in hex, so "err:255" shows ff;
				// text without a colon throws ArrayIndexOutOfBoundsException.
				if (str.indexOf("card") > -1)
				{
					activity.tv_info.setText("读卡失败: 卡片丢失,或读取错误!");
				}
				else
				{
					String[] datas = str.split(":");
					activity.tv_info.setText("网络超时 错误码: " + Integer.toHexString(new Integer(datas[1])));
				}
				buttonBT.setEnabled(true);
				ButtondefDrawable();
				break;

			default:
				break;
			}
		}
	}

}
