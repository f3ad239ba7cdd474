/*
 * Login screen for agents: it checks the phone and password fields locally, sends them to the
 * server through UserWS.agentlogin, and on a success status asks the user to pick one of two
 * Bluetooth ID-reader devices. The choice opens OpenIdCardActivity or IdCardReadActivity, with the
 * phone number as the "phone" extra. Checks run in order and stop at the first failure, so one tap
 * shows at most one validation dialog. A separate text link opens ChangeAutoPasswordsActivity, and
 * BtnClick opens RegisterActivity.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class AgentLoginActivity extends Activity {
	private ClearEditText userphone;
	private ClearEditText userpwd;
	private Button loginBt;
	private TextView tv_show;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agent_login);
		initview();
	}
	/**
	 * 初始化页面布局
	 */
	private void initview(){
		userphone = (ClearEditText)this.findViewById(R.id.login_phone_no);
		userpwd = (ClearEditText)this.findViewById(R.id.login_phone_news);
		loginBt = (Button)this.findViewById(R.id.loginBtn);
        tv_show=(TextView)this.findViewById(R.id.showtv);
		// 登录按钮
		loginBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both values are read once per tap and kept final, so the server callback and the
				// device dialog below use the same phone number.
				final String phone_num = userphone.getText()
						.toString();
				final String phone_pwd = userpwd.getText()
						.toString();
			    boolean valid = true;
			    if (phone_num.equals("")) {
					CommAlertDialog.showInfoDialog(
							AgentLoginActivity.this, "请输入手机号码",
							null, null, null).show();
					valid = false;
				} else if (phone_pwd.equals("")) {
					CommAlertDialog.showInfoDialog(
							AgentLoginActivity.this, "请输入登录密码",
							null, null, null).show();
					valid = false;
				} else if (!phone_pwd.equals("")) {
					// The password must be 6 to 16 characters and not made only of letters and
					// digits; for example "abc123" fails the first lookahead, while "abc12!"
					// passes every check.
					Pattern pattern = Pattern
							.compile("^(?![a-zA-Z0-9]+$)(?![^a-zA-Z/D]+$)(?![^0-9/D]+$).{6,16}$");
					Matcher matcher = pattern.matcher(phone_pwd);
					boolean b = matcher.matches();
					if (!b) {
						ViewUtils.setEditTextFocus(userpwd);
						CommAlertDialog
								.showInfoDialog(
										AgentLoginActivity.this,
										"密码输入不符合规则，请重新输入!",
										null, null, null).show();
						// Returning here skips the network request, because valid is still true on
						// this path.
						return;
					}
				}
				//登录网络请求
				if (valid) {
					// The literal "login" is sent along with the phone and password, and the
					// handler below receives the server's reply.
					UserWS.agentlogin(
							AgentLoginActivity.this, phone_num,
							phone_pwd,"login",
							new BaseResponseHandler(AgentLoginActivity.this,null,false) {
								@Override
								public void onFailure(Throwable error, String content) {
									CommAlertDialog.showInfoDialog( AgentLoginActivity.this,
									        			AgentLoginActivity.this.getString(R.string.login_request_error), null, null, null);
								}
								
								@Override
								public void onSuccess(int statusCode, JSONObject response) {
									// The base handler's onSuccess runs first, then the status
									// field decides between the device choice and the
									// wrong-credentials dialog.
									super.onSuccess(statusCode, response);
									try {
										if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
											//弹出对话窗 不同蓝牙码对应不同设备
											new AlertDialog.Builder(AgentLoginActivity.this).setTitle("请选择蓝牙实名认证设备")
											.setPositiveButton("信通实名认证设备", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent();
													intent.putExtra("phone", phone_num);
													intent.setClass(AgentLoginActivity.this, OpenIdCardActivity.class);
													AgentLoginActivity.this.startActivity(intent);
												}
											}).setNegativeButton("南京亿数实名认证设备", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													Intent intent = new Intent();
													intent.putExtra("phone", phone_num);
													intent.setClass(AgentLoginActivity.this, IdCardReadActivity.class);
													AgentLoginActivity.this.startActivity(intent);
												}
											}).show();
										} else {
											CommAlertDialog.showInfoDialog(
													AgentLoginActivity.this, "账号或密码输入错误，请重新输入！",null,null,null);
										}
									} catch (Exception e) {
										// A missing status field or any other exception while
										// handling the reply is reported as the generic login
										// error.
										CommAlertDialog.showInfoDialog(AgentLoginActivity.this,
												AgentLoginActivity.this.getString(R.string.login_request_error), null, null, null);
									}
								}
							});
				}
			}
		});
		//修改系统自动生成的密码
		tv_show.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			Intent ins= new Intent(AgentLoginActivity.this,ChangeAutoPasswordsActivity.class);
			AgentLoginActivity.this.startActivity(ins);
		}
		});
	}
	
      /**
       * Takes a View so it can serve as a click handler; it opens the registration screen without
       * any checks.
       */
      public void BtnClick(View v){
              Intent in=new Intent(this,RegisterActivity.class);
              startActivity(in);
      }
}
