/*
 * Shows the account holder details passed in the starting Intent's extras and, once the agreement
 * box is ticked, submits them. submitCard sends two requests without waiting between them:
 * UserWS.saveBackInfo with SIM and network data read from TelephonyManager, whose answer is only
 * logged, and UserWS.OpenArchive with the customer and photo extras. The OpenArchive answer
 * decides which dialog appears and whether the agent login screen is opened. The extras are the
 * only input: onCreate copies them into the text views, and submitCard reads the views and the
 * extras again.
 */
package com.valvalio.zt4android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

/**
 * 开户信息确认，包括用户资料
 */
public class OpenArchiveActivity extends CommActivity {
	/**
	 * Filled from the extras in onCreate; submitCard sends their shown text back to the server.
	 */
	private TextView serivce_phone, account_name, card_no, card_address,
			read_message;
	private CheckBox ra_btn;
	/**
	 * Photo and protocol values copied from the extras in onCreate.
	 */
	private String front_image;
	private String back_image;
	private String protocal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.openaccount);
		serivce_phone = (TextView) findViewById(R.id.serivce_phone);
		account_name = (TextView) findViewById(R.id.account_name);
		card_no = (TextView) findViewById(R.id.card_no);
		card_address = (TextView) findViewById(R.id.card_address);
		read_message = (TextView) findViewById(R.id.read_message);
		ra_btn = (CheckBox) findViewById(R.id.open_rule);

		// getExtras() returns null when the Intent has no extras, so these calls require the
		// starting Intent to carry them.
		serivce_phone.setText(getIntent().getExtras().getString("serverNum"));
		account_name.setText(getIntent().getExtras().getString("custName"));
		card_no.setText(getIntent().getExtras().getString("certNum"));
		card_address
				.setText(getIntent().getExtras().getString("certAddress"));
		front_image = getIntent().getExtras().getString("front_phone_path");
		back_image = getIntent().getExtras().getString("backPhoto");
		protocal = getIntent().getExtras().getString(
				"networkProtocolPhoto");

		// The read_message link opens UserMessageShow.
		read_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(OpenArchiveActivity.this,
						UserMessageShow.class);
				startActivity(in);
			}
		});
	}

	/**
	 * 提交用户资料返档
	 * 
	 * @param v
	 * @throws Exception
	 */
	public void submitCard(View v) throws Exception {

		// Nothing is sent unless the box is ticked; otherwise only a toast appears.
		boolean agreed = false;
		if (ra_btn.isChecked()) {
			agreed = true;
		} else {
			agreed = false;
			Toast.makeText(getApplicationContext(), "请阅读并同意用户服务协议",
					Toast.LENGTH_LONG).show();
		}

		if (agreed) {
			// These are the values onCreate copied from the extras into the views.
			String serviceNum = serivce_phone.getText().toString();
			String pukNum = getIntent().getExtras().getString("pukNo");
			String phone = getIntent().getExtras().getString("phone");
			String custName = account_name.getText().toString();
			String certNum = card_no.getText().toString();
			String certAddress = card_address.getText().toString();
			String frontPhone = getIntent().getExtras().getString(
					"front_phone_path");
			String backPhoto = getIntent().getExtras().getString(
					"backPhoto");
			String networkProtocolPhoto = getIntent().getExtras().getString(
					"networkProtocolPhoto");
			String isSubsLdxs = getIntent().getExtras().getString(
					"isSubsLdxs");
			String osVersionInfo = "";
			String deviceModel = "";

			TelephonyManager telephonymanager= (TelephonyManager) getSystemService(android.content.Context.TELEPHONY_SERVICE);
			// getDeviceSoftwareVersion can return null, and then the text "未知" is sent in its
			// place.
			if(telephonymanager.getDeviceSoftwareVersion()!=null){
				osVersionInfo=telephonymanager.getDeviceSoftwareVersion();
			}else{
				osVersionInfo="未知";
			}
			// The value sent as deviceModel is the network operator name.
			deviceModel=telephonymanager.getNetworkOperatorName();

			// The SIM state integer is turned into a string by concatenation.
			String simState = telephonymanager.getSimState() + "";
			String netType = getIntent().getExtras().getString("netType");
			String simNo=telephonymanager.getSimSerialNumber();
			String imsi =  telephonymanager.getSubscriberId();


			// With a cell location, its string form and the netType extra are sent; without one,
			// netType is null and a fixed text stands in for the location.
			if(telephonymanager.getCellLocation()!=null){
				UserWS.saveBackInfo(getContext(), getIntent()
						.getExtras().getString("Blueaddress"), osVersionInfo,
						deviceModel, simNo, netType, imsi, simState,phone,
						telephonymanager.getCellLocation() + "", serviceNum,
						new BaseResponseHandler(OpenArchiveActivity.this,
								R.string.loading_text, false) {

							@Override
							public void onFailure(Throwable error,
									String content) {

							}

							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								try {
									// Both outcomes are only logged, so a failed saveBackInfo does
									// not stop the submission.
									if (response.getString("state").equals("1")) {
										Log.e("msg", response.toString());
									} else {
										Log.e("msg", response.toString());
									}
								} catch (Exception e) {

								}
							}
						});
				}else{
				UserWS.saveBackInfo(getContext(), getIntent()
						.getExtras().getString("Blueaddress"), osVersionInfo,
						deviceModel, simNo, null, imsi, simState,phone,
						"无法获取该用户地理位置信息", serviceNum,
						new BaseResponseHandler(OpenArchiveActivity.this,
								R.string.loading_text, false) {

							@Override
							public void onFailure(Throwable error,
									String content) {

							}

							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								super.onSuccess(statusCode, response);
								try {
									if (response.getString("state").equals("1")) {
										Log.e("msg", response.toString());
									} else {
										Log.e("msg", response.toString());
									}
								} catch (Exception e) {

								}
							}
						});
				}

			// Started right after saveBackInfo, not in its callback, so the two requests run
			// independently.
			UserWS.OpenArchive(
					getContext(),
					serviceNum,
					pukNum,
					custName,
					certNum,
					certAddress,
					frontPhone,
					backPhoto,
					networkProtocolPhoto,
					isSubsLdxs,
					new BaseResponseHandler(OpenArchiveActivity.this,
							R.string.loading_text, false) {

						@Override
						public void onFailure(Throwable error, String content) {
							// A transport failure shows a retry dialog and leaves this screen
							// open.
							CommAlertDialog.showInfoDialog(
									OpenArchiveActivity.this, "服务器异常,请重试！", null,
									null, null);
						}

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							super.onSuccess(statusCode, response);
							try {
								// A status of "1" means success and leads to the agent login
								// screen. A status of "2" shows the server message. For any other
								// status, type "1" shows the message and then also goes to the
								// login screen; any other type shows a generic failure. A JSON
								// error shows the same generic failure.
								if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
									new AlertDialog.Builder(
											OpenArchiveActivity.this)
											.setTitle("用户资料返档成功!")
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface dialog,
																int which) {
															// Opens AgentLoginActivity on top; this activity is
															// not finished here.
															Intent in = new Intent(
																	OpenArchiveActivity.this,
																	AgentLoginActivity.class);
															startActivity(in);

														}
													}).show();

								} else if (response.getString("status")
										.equals("2")) {
									CommAlertDialog.showInfoDialog(
											OpenArchiveActivity.this,
											response.getString("msg"), null,
											null, null);

								} else {
									if (response.getString("type").equals("1")) {
										new AlertDialog.Builder(OpenArchiveActivity.this)
												.setTitle(response.getString("msg"))
												.setPositiveButton(
														"确定",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int which) {
																Intent in = new Intent(
																		OpenArchiveActivity.this,
																		AgentLoginActivity.class);
																startActivity(in);

															}
														}).show();
									} else

										CommAlertDialog.showInfoDialog(
											OpenArchiveActivity.this,
											"用户资料返档失败,请重试!", null, null,
											null);
								}
							} catch (Exception e) {
								CommAlertDialog.showInfoDialog(
										OpenArchiveActivity.this,
										"用户资料返档失败,请重试!", null, null,
										null);
							}
						}
					});
		}

	}

	/**
	 * Returns the bitmap as JPEG at quality 100, Base64-encoded with DEFAULT flags, or null when
	 * the bitmap is null or writing fails.
	 */
	private String bitmapToBase64(Bitmap bitmap) {
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

				// Closing a ByteArrayOutputStream has no effect, so toByteArray below still
				// returns the written bytes.
				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The second flush and close in finally are harmless for the same reason.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
