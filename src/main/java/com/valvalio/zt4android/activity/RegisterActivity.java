/*
 * First registration step: takes a phone number and forwards it to the code-verification screen.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvalio.zt4android.common.ClearEditText;

public class RegisterActivity extends Activity {
	private ClearEditText phonenum;
	private Button login;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		phonenum = (ClearEditText) findViewById(R.id.login_phone_no);
		login = (Button) findViewById(R.id.loginBtns);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is passed on as the "phone" extra without any check, so an empty field
				// still opens RegisterTwoActivity.
				String phone =phonenum.getText().toString();
				Intent in=new Intent();
				in.putExtra("phone", phone);
				in.setClass(RegisterActivity.this, RegisterTwoActivity.class);
				startActivity(in);
			}
		});
	}

}
