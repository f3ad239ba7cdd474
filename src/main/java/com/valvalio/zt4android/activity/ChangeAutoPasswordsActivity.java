/*
 * First step of the phone-based password change: it reads a phone number and, if the number has 11
 * characters, opens ChangeAutoPasswordTwoActivity with it as the "phone_num" extra.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;

 /**
  * 修改密码验证方式-手机号码
  */
public class ChangeAutoPasswordsActivity extends CommActivity {
    //输入框
    private ClearEditText phone_num;
    //登录按钮
    private Button login_btn;
    public boolean msg= true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the activity_change_autopassword layout and looks up login_phone_nos and loginBtn
		// in it.
		setContentView(R.layout.activity_change_autopassword);
		initview();
		
	}
	private void initview(){
		phone_num=(ClearEditText) findViewById(R.id.login_phone_nos);
		login_btn=(Button) findViewById(R.id.loginBtn);
		login_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				String phone=phone_num.getText().toString();
				// endsWith("") is true for every string, so only the length decides. Ten digits
				// show the dialog, while any 11 characters pass, including non-digits.
				if (phone.endsWith("")&&phone.length()!=11) {
					CommAlertDialog.showInfoDialog(ChangeAutoPasswordsActivity.this,
							getString(R.string.login_username_is_wrong), "", true, null);
				}else{
					Intent in=new Intent();
					in.putExtra("phone_num", phone);
					in.setClass(ChangeAutoPasswordsActivity.this, ChangeAutoPasswordTwoActivity.class);
					ChangeAutoPasswordsActivity.this.startActivity(in);
					
				}
			}
		});
	}
}
