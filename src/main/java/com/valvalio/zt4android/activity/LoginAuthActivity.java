/*
 * Signs in an operator by staff number and password and, on success, opens the feedback record
 * screen for that operator. initView binds the fields and sets the click handlers. The login
 * button checks that both fields are non-blank before operLogin sends them through
 * UserWS.operLogin, and the link opens ChangeAutoPasswordsActivity. A successful reply is handed
 * to ResourceWS.setOpertor, and its operId is passed on as an intent extra.
 */
package com.valvalio.zt4android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.webservice.UserWS;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class LoginAuthActivity extends CommActivity{

	private ClearEditText operNo;
	private ClearEditText operPwd;
	private Button loginBtn;
	private Animation shakeAnimation;
	
	private TextView update_password_tv;
	private Context mContext;

	private static class MyHandler extends Handler{
		private WeakReference<LoginAuthActivity> activity;
		
		public MyHandler(LoginAuthActivity activity){
			this.activity = new WeakReference<LoginAuthActivity>(activity);
		}
		/**
		 * Any message closes the activity if it is still referenced.
		 */
		@Override
		public void handleMessage(Message msg){
			LoginAuthActivity loginAuthActivity = this.activity.get();
			if(loginAuthActivity != null){
				loginAuthActivity.finish();
			}
		}
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_auth);
		initView();
	}
	private void initView() {
		operNo = (ClearEditText)findViewById(R.id.login_oper_no);
		operPwd = (ClearEditText)findViewById(R.id.login_oper_password);
		loginBtn = (Button)findViewById(R.id.login_opter_btn);
		// Kept so the anonymous click listener can build its intent from the activity context.
		mContext = this;
		update_password_tv = (TextView) findViewById(R.id.update_password_tv);
		update_password_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ChangeAutoPasswordsActivity.class);
				startActivity(intent);
			}
		});
		// The listener reads shakeAnimation only when clicked, so assigning it at the end of
		// initView still happens before any click.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String operNum = operNo.getText().toString();
				String operPassWord = operPwd.getText().toString();
				// Only one problem is reported per click: the staff number is checked before the
				// password, and the request is sent only when both are filled.
				if(StringB.isBlank(operNum)){
					operNo.startAnimation(shakeAnimation);
					operNo.requestFocus();
					CommAlertDialog.showInfoDialog(getContext(),getString(R.string.login_opername_is_null), "", true,null);
				}else if(StringB.isBlank(operPassWord)){
					operPwd.startAnimation(shakeAnimation);
					operPwd.requestFocus();
					CommAlertDialog.showInfoDialog(getContext(),getString(R.string.login_operpwd_is_null), "", true,null);
				}else{
					operLogin(operNo.getText().toString(),operPwd.getText().toString());
				}
				
			}
		});
        // 设置一个左右晃动的动画
        shakeAnimation = ClearEditText.shakeAnimation(3);
    	// 定位到第一个字符前
    	ViewUtils.setEditTextFocus(operNo);
	}
	/**
	 * 	操作员登录
	 * @param staff_no	操作员工号
	 * @param staff_pwd	操作员密码
	 */
	private void operLogin(String staff_no,String staff_pwd){
		UserWS.operLogin(this, staff_no, staff_pwd, new BaseResponseHandler(LoginAuthActivity.this,R.string.login_loading, false){
			 
			@Override
			public void onFailure(Throwable error, String content) {
				CommAlertDialog
				.showInfoDialog(LoginAuthActivity.this,
						getString(R.string.login_error), null,null, null);
			}
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try{
					// Success shows the operId in a dialog, stores the reply through
					// ResourceWS.setOpertor, closes this screen and opens FeedBackRecordActivity
					// with operId as an extra. Status 2 shows the server's msg, and other statuses
					// change nothing on screen.
					if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
						CommAlertDialog
						.showInfoDialog(LoginAuthActivity.this,response.getString("operId"), null, null,null);
						ResourceWS.setOpertor(response);
						finish();												//操作员验证成功跳转到反馈记录 
						Intent intent = new Intent(LoginAuthActivity.this,FeedBackRecordActivity.class);
						intent.putExtra("operId",response.getString("operId"));
						startActivity(intent);
					}else if(response.getString("status").equals("2")){
						CommAlertDialog
						.showInfoDialog(LoginAuthActivity.this, response.getString("msg"), null, null,null);
					}
				}catch(Exception e){
					// A missing status, msg or operId key lands here with the fan_dang_login_error
					// message, which differs from the login_error shown when the request itself
					// fails.
					CommAlertDialog.showInfoDialog(LoginAuthActivity.this,getString(R.string.fan_dang_login_error), null,null, null);
				}
			}
		});
	}
}
