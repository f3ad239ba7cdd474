/*
 * Checks on opening whether the signed-in user already has the 4G service, and lets them subscribe
 * to it with one button. init reads the stored, encrypted phone number from the shared UserManager
 * and decrypts it once. The initial UserWS.updatefourg query and the click-triggered
 * UserWS.changefourg request both send that same plain number. Either response can disable and
 * grey out the button, so after a success the user cannot subscribe again from this screen.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Description (4G业务办理)
 * 
 */
public class FourGServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fourgservice);
		init();
	}

	private void init() {
		// Captured as final so both response handlers and the click listener below can disable the
		// same button.
		final Button find_bt = (Button) findViewById(R.id.loginBtns);
		//获取用户信息
		final UserManager userManager = UserManager.getInstance();
		final UserInfo userInfo = userManager.getUserInfo();
		final String phoneNum = userInfo.getUserPhone();//保存的是加密后的手机号
		// UserInfo keeps the number 3DES-encrypted while the requests here take the plain form, so
		// it is decrypted once and reused by both requests.
		final String phone = Java3DESUtil.decryptThreeDESECB(phoneNum);
		UserWS.updatefourg(this,phone,
				new BaseResponseHandler(FourGServiceActivity.this, R.string.change_password_loading, false) {

					@Override
					public void onFailure(Throwable error, String content) {
						CommAlertDialog
						.showInfoDialog(FourGServiceActivity.this,
								"连接服务器异常", null,
								null, null);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							// A success status on the query means the user is already on 4G. The
							// token status is reported as an unknown number, and any other status
							// leaves the button enabled with no message.
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {//已经是4G用户时禁用按钮
									CommAlertDialog
											.showInfoDialog(FourGServiceActivity.this, "您已经是4G用户，无需办理此业务", null, null,
													null);
									find_bt.setEnabled(false);
									find_bt.setBackgroundColor(Color.GRAY);
									// Drawable alpha runs from 0 to 255, so 40 leaves the grey
									// background about one sixth opaque as a disabled look.
									find_bt.getBackground().setAlpha(40);
							 }else if(response.getString("status").equals(C.WS_RSP_STATUS_TOKEN)){
								 CommAlertDialog
								.showInfoDialog(FourGServiceActivity.this,
										"该手机号码不存在!", null,
										null, null);
								}
						} catch (JSONException e) {
							CommAlertDialog.showInfoDialog(FourGServiceActivity.this,
									"连接服务器异常", null, null, null);
						}
					};
				});
		 find_bt.setOnClickListener(new View.OnClickListener() {
			 @Override
			 public void onClick(View view){
				//订阅
				  UserWS.changefourg(FourGServiceActivity.this,phone,
									new BaseResponseHandler(FourGServiceActivity.this,R.string.change_password_loading, false) {

										@Override
										public void onFailure(Throwable error, String content) {
											CommAlertDialog
											.showInfoDialog(FourGServiceActivity.this,
													"连接服务器异常", null,
													null, null);
										}

										@Override
										public void onSuccess(int statusCode, JSONObject response) {
											super.onSuccess(statusCode, response);
											try {
												// Unlike the query, both branches show the server's
												// msg text. A response without msg throws
												// JSONException and falls through to the generic
												// connection error dialog.
												if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
														CommAlertDialog
														.showInfoDialog(FourGServiceActivity.this, response.getString("msg"), null, null,null);
														find_bt.setEnabled(false);
														find_bt.setBackgroundColor(Color.GRAY);
														find_bt.getBackground().setAlpha(40);
												}else{
													CommAlertDialog
													.showInfoDialog(FourGServiceActivity.this,response.getString("msg"), null, null, null);
												}
												
											} catch (JSONException e) {
												CommAlertDialog.showInfoDialog(FourGServiceActivity.this,
														"连接服务器异常", null, null, null);
											}
										};
									});
						}
			});
	}
}
