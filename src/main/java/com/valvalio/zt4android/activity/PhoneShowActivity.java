/*
 * Manages opening caller-number display for the logged-in user. On creation it decrypts the stored
 * user phone and asks UserWS.selectphoneshow whether the service can be opened. A success status
 * enables the open button and tells the user the service is not yet opened; any other status shows
 * the server's msg. Tapping the button sends UserWS.updatephoneshow for the same phone and shows
 * the server's msg whatever the status. Connection failures in both requests show a fixed
 * server-error dialog.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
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
 * ClassName: PhoneShowActivity
 * 
 * @Description: 来显开通管理
 */
public class PhoneShowActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_show);
		init();
	}

	private void init() {

		final Button find_bt = (Button) this.findViewById(R.id.loginBtns);
		UserManager userManager = UserManager.getInstance();
		UserInfo userInfo = userManager.getUserInfo();
		String phoneNum = userInfo.getUserPhone();
		// The stored phone is encrypted; the decrypted value is final so both request callbacks
		// and the button listener can use it.
		final String phone = Java3DESUtil.decryptThreeDESECB(phoneNum);
		UserWS.selectphoneshow(this, phone , new BaseResponseHandler(this,
				R.string.loading_text,false) {

			@Override
			public void onFailure(Throwable error, String content) {
				CommAlertDialog.showInfoDialog(PhoneShowActivity.this,
						"连接服务器异常", null, null,
						null);
			}
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
						// Only this success branch calls setEnabled on the button.
						find_bt.setEnabled(true);
						CommAlertDialog.showInfoDialog(PhoneShowActivity.this,"您未办理来电显示业务,可以开通服务!", null,null,null);
					} else {	
						CommAlertDialog.showInfoDialog(PhoneShowActivity.this,response.getString("msg"), null,null,null);
					}
				} catch (JSONException e) {
				}
			}
		});
		// The listener is attached at once, without waiting for the query result.
		find_bt.setOnClickListener(new View.OnClickListener() {// 开通来电显示按钮单击事件

					@Override
					public void onClick(View v) {
						UserWS.updatephoneshow(PhoneShowActivity.this, phone, new BaseResponseHandler(
								PhoneShowActivity.this, R.string.loading_text,false) {
							@Override
							public void onFailure(Throwable error, String content) {
								CommAlertDialog.showInfoDialog(PhoneShowActivity.this,
										"连接服务器异常", null,null,null);
							}
							
							@Override
							public void onSuccess(int statusCode, JSONObject response) {
								super.onSuccess(statusCode, response);
								try {
									// Both branches show the server msg, so success and failure
									// differ only in its text.
									if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
										CommAlertDialog.showInfoDialog(PhoneShowActivity.this,response.getString("msg"), null,null,null);
									} else {
										CommAlertDialog.showInfoDialog(PhoneShowActivity.this,response.getString("msg"), null,null,null);
									}
								} catch (JSONException e) {

								}

							}

						});

					}

				});
		}
	
}
