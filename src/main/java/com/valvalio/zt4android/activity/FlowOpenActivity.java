/*
 * Lets the user switch on a data service for their number. On creation it queries the server with
 * the decrypted phone and, depending on the status, enables the open button or shows a dialog.
 * Tapping open sends the change request; on success it disables open and enables close. Close only
 * finishes the screen.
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

public class FlowOpenActivity extends Activity {

	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.activity_flow_close);
		 init();
	 }

	private void init() {
		 // Shown as the dialog text whenever either request fails at the network level.
		 final String msgTitle = "连接服务器异常";
		final Button flow_open = (Button) findViewById(R.id.flow_open);
		final Button flow_close = (Button) findViewById(R.id.flow_close);
		UserManager userManager = UserManager.getInstance();
		UserInfo userInfo = userManager.getUserInfo();
		String phoneNum = userInfo.getUserPhone();
		// Decrypted once, and both requests use the same plain number.
		final String phone = Java3DESUtil.decryptThreeDESECB(phoneNum);
		UserWS.FlowOpenSelect(FlowOpenActivity.this, phone,new BaseResponseHandler(FlowOpenActivity.this, R.string.loading_text,false){
			 public void onFailure(Throwable error, String content) {
				CommAlertDialog.showInfoDialog(FlowOpenActivity.this, msgTitle,null,null, null);
			};
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					// The success status enables opening. "2" means the service is already open,
					// so a dialog is shown and the button text turns grey. "3" shows the server's
					// message. Any other status, or a parse error, shows a generic retry dialog.
					if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
						//可以开通
						flow_open.setEnabled(true);
					}else if(response.getString("status").equals("2")){
						//流量已开通
						CommAlertDialog.showInfoDialog(FlowOpenActivity.this, "流量已开通,关闭业务请前往营业厅进行办理!", null, null,null);
						flow_open.setTextColor(Color.GRAY);
					}else if(response.getString("status").equals("3")){
						CommAlertDialog.showInfoDialog(FlowOpenActivity.this, response.getString("msg"), null, null,null);
					}else{
						//接口异常
						CommAlertDialog.showInfoDialog(FlowOpenActivity.this, "系统异常,请稍后重试!", null, null,null);
					}
				} catch (JSONException e) {
					CommAlertDialog.showInfoDialog(FlowOpenActivity.this, "系统异常,请稍后重试!", null, null,null);
				}
			};
		});
		flow_open.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UserWS.changeflow(FlowOpenActivity.this, phone,"120020",new BaseResponseHandler(FlowOpenActivity.this, R.string.loading_text,false){
					@Override
					public void onFailure(Throwable error, String content) {
						CommAlertDialog.showInfoDialog(FlowOpenActivity.this, msgTitle,null,null, null);
					}
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
								//开通成功
								flow_open.getBackground().setAlpha(0);
								flow_open.setEnabled(false);
								flow_close.setEnabled(true);
								CommAlertDialog.showInfoDialog(FlowOpenActivity.this, response.getString("msg"), null, null,null);
							}else{
								//提交异常
								CommAlertDialog.showInfoDialog(FlowOpenActivity.this, response.getString("msg"), null, null,null);
							}
						} catch (JSONException e) {
							CommAlertDialog.showInfoDialog(FlowOpenActivity.this, "系统异常,请稍后重试!", null, null,null);
						}
					}
				});
			}
		});
		// Close only leaves the screen and sends no request.
		flow_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	
}
