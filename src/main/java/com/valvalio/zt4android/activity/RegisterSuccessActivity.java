/*
 * Final registration step: the user chooses a password. It is checked locally against a pattern,
 * then sent to UserWS.agentlogin in "register" mode together with the phone number carried over
 * from the earlier screens. A server "state" of "1" shows a success dialog whose OK button opens
 * AgentLoginActivity. Any other state shows the server's "msg".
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
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第三页面，设置密码
 * 
 */
public class RegisterSuccessActivity extends Activity {

	private ClearEditText newpassword;
	private Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_success_activity);
		newpassword = (ClearEditText) findViewById(R.id.login_phone_new);
		login = (Button) findViewById(R.id.loginBtn);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String newps=newpassword.getText().toString();
				// The lookaheads require that the text is not made only of letters and digits,
				// contains a letter and contains a digit; the body limits it to 6 to 20
				// characters. "abc12!" matches, while "abc123" fails for lacking a character that
				// is neither letter nor digit.
				Pattern p = Pattern.compile("^(?![a-zA-Z0-9]+$)(?![^a-zA-Z]+$)(?![^0-9]+$).{6,20}$");
				Matcher m = p.matcher(newps);
				boolean b = m.matches();
				// A password that fails the pattern sends no request and shows no message.
				if (b) {
					UserWS.agentlogin(RegisterSuccessActivity.this, getIntent().getStringExtra("phone"), newps,"register", new BaseResponseHandler(RegisterSuccessActivity.this, null, false) {
						@Override
						public void onFailure(Throwable error, String content) {
							CommAlertDialog.showInfoDialog(RegisterSuccessActivity.this, getString(R.string.login_request_error), null, null, null);
						}

						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							try {
								if (response.getString("state").equals("1")) {
									new AlertDialog.Builder(RegisterSuccessActivity.this).setTitle(
											"账号注册成功").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(RegisterSuccessActivity.this, AgentLoginActivity.class);
											startActivity(intent);
										}
									}).show();
								}else{
									CommAlertDialog.showInfoDialog(RegisterSuccessActivity.this,response.getString("msg"), null, null, null);
								}
							} catch (Exception e) {
								try {
									CommAlertDialog.showInfoDialog(RegisterSuccessActivity.this, response.getString("msg"), null, null, null);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}

					});
				}
			}
		});
	}

}
