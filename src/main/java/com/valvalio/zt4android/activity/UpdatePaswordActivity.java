/*
 * Lets the user set a new password. The entry is checked against a pattern and then sent through
 * UserWS.agentlogin with the "mdfpwd" operation and the phone from the starting intent. A success
 * status shows the server message with a button that opens AgentLoginActivity. A failed request,
 * any other status or an exception while reading the reply each show an info dialog.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Title:重置密码
 */

public class UpdatePaswordActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepassword);
		final ClearEditText newpassword = (ClearEditText) findViewById(R.id.login_phone_news);

		Button login = (Button) findViewById(R.id.loginBtns);
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String newps = newpassword.getText().toString();
				// Accepts 6 to 20 characters. The lookaheads reject strings made only of letters
				// and digits, strings with no letter and strings with no digit, so "abc123" fails
				// and "abc12#" passes.
				String rules = "^(?![a-zA-Z0-9]+$)(?![^a-zA-Z]+$)(?![^0-9]+$).{6,20}$";
				Pattern p = Pattern.compile(rules);
				Matcher m = p.matcher(newps);
				// A non-matching entry sends no request and shows no message.
				if (m.matches()) {
					// The phone is read from the intent's "phone" extra; getStringExtra gives null
					// when the extra is absent.
					UserWS.agentlogin(UpdatePaswordActivity.this, getIntent()
							.getStringExtra("phone"), newps, "mdfpwd",
							new BaseResponseHandler(UpdatePaswordActivity.this,
									null, false) {

								@Override
								public void onFailure(Throwable error,
										String content) {
									CommAlertDialog
											.showInfoDialog(
													UpdatePaswordActivity.this,
													getString(R.string.login_request_error),
													null, null, null);
								}

								@Override
								public void onSuccess(int statusCode,
										JSONObject response) {
									super.onSuccess(statusCode, response);
									try {
										if (response.getString("status").equals(
												C.WS_RSP_STATUS_SUCCESS)) {
											new AlertDialog.Builder(
													UpdatePaswordActivity.this)
													.setTitle(
															response.getString("msg"))
													.setPositiveButton(
															"确定",
															new DialogInterface.OnClickListener() {

																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	// Opens the login screen without finishing this one.
																	Intent intent = new Intent(
																			UpdatePaswordActivity.this,
																			AgentLoginActivity.class);
																	UpdatePaswordActivity.this
																			.startActivity(intent);
																	// 跳转到登陆页面
																}
															}).show();
										} else {
											CommAlertDialog
													.showInfoDialog(
															UpdatePaswordActivity.this,
															response.getString("msg"),
															null, null, null);
										}
									} catch (Exception e) {
										CommAlertDialog
												.showInfoDialog(
														UpdatePaswordActivity.this,
														getString(R.string.login_error),
														null, null, null);
									}
								}
							});
				}
			}

		});
	}
}
