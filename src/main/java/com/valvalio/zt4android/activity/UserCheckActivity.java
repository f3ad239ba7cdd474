/*
 * Collects a service number and a PUK from two input fields, checks them with a remote call, and
 * on acceptance forwards them to OpenArchiveActivity along with the identity data this screen
 * received. onCreate copies the identity extras into fields once. checkPhoneNum rejects empty
 * input, then sends both values through UserWS.checkPhoneNum. Status "2" shows the server's
 * message and stays on this screen; any other status builds the next Intent. That Intent is
 * started either at once or after a yes/no dialog, depending on the response's "type".
 */
package com.valvalio.zt4android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import org.json.JSONObject;

/**
 * @Function:验证
 * @ClassName: UserCheckActivity 
 */
public class UserCheckActivity extends CommActivity {
	// 服务号码
	private EditText serivce_num;
	// PUK码
	private EditText pukNum;
	// 身份证信息
	private String custName,certNum,certAddress,backPhoto,networkProtocolPhoto,front_phone_path;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account);
		serivce_num = (EditText)findViewById(R.id.serivce_num);
		pukNum = (EditText)findViewById(R.id.pukNum);

		// getExtras() returns null when the starting Intent carries no extras, so this screen must
		// be opened with extras or these calls throw a NullPointerException.
		custName = getIntent().getExtras().getString("custName");
		certNum = getIntent().getExtras().getString("certNum");
		certAddress = getIntent().getExtras().getString("certAddress");		
		backPhoto = getIntent().getExtras().getString("backPhoto");
		networkProtocolPhoto = getIntent().getExtras().getString("networkProtocolPhoto");
		front_phone_path = getIntent().getExtras().getString("front_phone_path");
	}
	
	/**
	 * @Function:判断手机号是否存在
	 */
	public void checkPhoneNum(View v){
		// An untouched field yields "", which the checks below catch; a value made only of spaces
		// is not empty and passes.
		String phoneNo = serivce_num.getText().toString();
		String pukNo = pukNum.getText().toString();
		boolean valid = true;
		if(phoneNo.equals("")){
			CommAlertDialog.showInfoDialog(this, "请输入手机号码", null, null, null).show();
			valid = false;
		}
		// Both checks always run, so with both fields empty two dialogs are shown and no request
		// is made.
		if(pukNo.equals("")){
			CommAlertDialog.showInfoDialog(UserCheckActivity.this, "请输入pukId", null, null, null).show();
			valid = false;
		}
		if(valid){
			UserWS.checkPhoneNum(getContext(),phoneNo,pukNo, new BaseResponseHandler(this,R.string.loading_text,false) {
				@Override
				public void onFailure(Throwable error, String content) {
					CommAlertDialog.showInfoDialog(UserCheckActivity.this, "连接服务器异常", null, null, null);
				}
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					try {
						// getString throws when "status" or "msg" is missing; the catch below
						// turns that into the connection-error dialog.
						if(response.getString("status").equals("2")){
							CommAlertDialog.showInfoDialog(UserCheckActivity.this, response.getString("msg"), null, null, null);
						}else{
							// Declared final so the dialog's button listeners can add the last
							// extra to it and start it later.
							final Intent intent = new Intent();											
							intent.setClass(UserCheckActivity.this, OpenArchiveActivity.class);
							// Blueaddress, phone and netType are passed through from the incoming
							// Intent; pukNo and serverNum are reread from the fields when the
							// response arrives, not when the request was sent.
							intent.putExtra("Blueaddress",getIntent().getExtras().getString("Blueaddress"));
							intent.putExtra("phone",getIntent().getExtras().getString("phone"));
							intent.putExtra("pukNo",pukNum.getText().toString());
							intent.putExtra("serverNum",serivce_num.getText().toString());
							intent.putExtra("custName",custName);
							intent.putExtra("certNum",certNum);
							intent.putExtra("certAddress",certAddress);
							intent.putExtra("front_phone_path", front_phone_path);
							intent.putExtra("backPhoto", backPhoto);
							intent.putExtra("networkProtocolPhoto", networkProtocolPhoto);
							intent.putExtra("netType",getIntent().getExtras().getString("netType"));	
							// With type "1" nothing starts until a button is pressed, and each
							// button records its own isSubsLdxs value ("1" or "0") before starting
							// the same Intent.
							if(response.getString("type").equals("1")){  //询问是否订购来显
								new AlertDialog.Builder(UserCheckActivity.this).setTitle("是否订购来显？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											intent.putExtra("isSubsLdxs", "1");//订购来显
											startActivity(intent);
										}
								}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											intent.putExtra("isSubsLdxs", "0");//未订购来显
											startActivity(intent);
										}
								}).show();
							}else{//默认订购来显业务
								intent.putExtra("isSubsLdxs", "1");
								startActivity(intent);
							}
						}
					} catch (Exception e) {
						CommAlertDialog.showInfoDialog(UserCheckActivity.this, "连接服务器异常", null, null, null);
					}
				}
			});
		}
	}

}
