/*
 * Second step of the phone-based password change: it shows the phone number passed in as
 * "phone_num", asks the server to send a verification code, and checks the typed code. Tapping the
 * code button sends the request; a success status disables the button and starts a once-per-second
 * countdown driven by MyHandler and handleMessage, and switchText restores the button when the
 * count reaches zero. The verify button calls check, which sends the phone and code and, on
 * success, opens UpdatePaswordActivity with the phone number. The shared ChangePwdSet is cleared
 * when this activity is destroyed.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.ChangePwdSet;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 两种改密方式以下改密
 *
 */
public class ChangeAutoPasswordTwoActivity extends CommActivity{
	private ClearEditText verPassword;
	private TextView show_tv;
	//手机验证码获取按钮
	private Button getDynamicPassBtn;
	//验证按钮
	private Button verifyBtn;
	private Animation shakeAnimation;
	/**
	 * True while a code may be requested; it is false during the countdown, and switchText reads
	 * it to decide how the button looks.
	 */
	private boolean coolDown = true;
	/**
	 * Created with the activity object, so queued countdown messages are delivered on the thread
	 * that built the activity.
	 */
	private MyHandler myHandler = new MyHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passwords);
		show_tv=(TextView) findViewById(R.id.tv_shows);
		String phoneNum=getIntent().getStringExtra("phone_num");
		show_tv.setText(phoneNum);
		verPassword     = (ClearEditText) findViewById(R.id.login_password);
		getDynamicPassBtn    = (Button) findViewById(R.id.get_dynamic_password);		
		verifyBtn    = (Button) findViewById(R.id.loginBtn);
		// The listener field is assigned when the object is built, so it already exists here.
		verifyBtn.setOnClickListener(listener);
		shakeAnimation = ClearEditText.shakeAnimation(3);
		// Only installs the click listener; no code is sent until the user taps the button.
		getDynamicPwd();
		
	}
	
	private void getDynamicPwd(){
		getDynamicPassBtn.setText(getString(R.string.login_get_dynamic_inv));
		getDynamicPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The verify button is enabled as soon as a code is requested, before the server
				// has answered.
				verifyBtn.setEnabled(true);
				verifyBtn.setClickable(true);
				verifyBtn.setBackgroundResource(R.drawable.selector_invaludate_btn);
				//获取手机号码发送验证码
				UserWS.getDynamicFpwd(ChangeAutoPasswordTwoActivity.this, Java3DESUtil.encryptThreeDESECB(getIntent().getStringExtra("phone_num")), "dynamicVerifyCode",
						new BaseResponseHandler(ChangeAutoPasswordTwoActivity.this, R.string.login_get_dynamic_inv, false) {
		
						@Override
						public void onFailure(Throwable error,String content) {
							Toast.makeText(getApplicationContext(),error+"   "+content, Toast.LENGTH_LONG).show();
							CommAlertDialog.showInfoDialog(ChangeAutoPasswordTwoActivity.this, getString(R.string.login_get_dynamic_inv_error),
								null, null, null);
						}
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
						
							try{
								if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
									// A success status starts the cooldown: the button text
									// switches to the wait message and the first countdown message
									// is posted at once.
									coolDown = false;								
									switchText();
									Message msg = myHandler.obtainMessage(0);
									// The count must be an int, because handleMessage casts obj to
									// Integer.
									msg.obj = C.DYNAMIC_SENT_INTERVAL;
									myHandler.sendMessage(msg);
									CommToast.showInfo(ChangeAutoPasswordTwoActivity.this, R.string.login_get_dynamic_pass_inv);
								}else{
									// The server's "msg" is shown when present; otherwise the
									// generic code-error string is used.
									CommAlertDialog.showInfoDialog(ChangeAutoPasswordTwoActivity.this, response.optString("msg",getString(R.string.login_get_dynamic_inv_error)),
										null, null, null);	
								}
							}catch(Exception e){
								CommAlertDialog.showInfoDialog(ChangeAutoPasswordTwoActivity.this, getString(R.string.login_get_dynamic_inv_error),
								null, null, null);		
							}
							
						}
				 });				    
			  }
		});
	}
	View.OnClickListener listener = new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
	    check();
	  }
	};
	
	
	/**
	 * Nothing is sent when the code is blank; isVerifyCodeBlank has already warned the user.
	 */
	private void check() {
		// 手机号以及验证码 验证，不合格的情况下，做出提示
		if (!isVerifyCodeBlank()) {
			UserWS.denamicVerifyCode(ChangeAutoPasswordTwoActivity.this, getIntent().getStringExtra("phone_num"),verPassword.getText().toString(),
					new BaseResponseHandler(ChangeAutoPasswordTwoActivity.this, R.string.verify_code_ing, false) {
				@Override
				public void onFailure(Throwable error, String content) {
					CommAlertDialog.showInfoDialog(ChangeAutoPasswordTwoActivity.this, getString(R.string.verify_code_error),
							null, null, null);	
				}
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try{
						if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
							Intent intent=new Intent();
							// The next screen receives the number under the key "phone", not
							// "phone_num".
							intent.putExtra("phone", getIntent().getStringExtra("phone_num"));
							intent.setClass(ChangeAutoPasswordTwoActivity.this, UpdatePaswordActivity.class);
							startActivity(intent);
						}else{
							CommAlertDialog.showInfoDialog(ChangeAutoPasswordTwoActivity.this, response.optString("msg",getString(R.string.verify_code_error)),
									null, null, null);	
						}
					}catch(Exception e){
						CommAlertDialog.showInfoDialog(ChangeAutoPasswordTwoActivity.this,  getString(R.string.verify_code_error),
								null, null, null);		
					}
					
				}
		 });
	}
}

	/**
	 * Returns true and gives feedback (shake, focus, dialog) when the code is blank, so callers
	 * only need to test the result.
	 */
	private boolean isVerifyCodeBlank() {
		 String verifyCode=StringB.NulltoBlank(verPassword.getText().toString());
		 if (StringB.isBlank(verifyCode)) {
			//验证码为空
			verPassword.startAnimation(shakeAnimation);
			verPassword.requestFocus();
			CommAlertDialog.showInfoDialog(ChangeAutoPasswordTwoActivity.this, getString(R.string.dy_password_is_null),
					"", true, null);
			return true;
		} else{
			return false;
		}
	}
	
	
	/**
	 * Holds the activity only weakly, so queued delayed messages do not keep a closed activity
	 * alive. Once the activity is collected, messages are dropped and the countdown stops.
	 */
	private static class MyHandler extends Handler {
	      private WeakReference<ChangeAutoPasswordTwoActivity> activity;

	       public MyHandler(ChangeAutoPasswordTwoActivity activity) {
	           this.activity = new WeakReference<ChangeAutoPasswordTwoActivity>(activity);
	           
	       }

	       @Override
	             public void handleMessage(Message msg) {
	    	   ChangeAutoPasswordTwoActivity _this = activity.get();
	          if (_this != null) {
	        	  _this.handleMessage(msg);
	         }
	         }
	  }

	/**
	 * Each message carries the remaining seconds. A nonzero count updates the label and reposts
	 * count minus one after 1000 ms; zero ends the cooldown. For example, a start of 3 shows 3, 2
	 * and 1 about a second apart, then 0 restores the button.
	 */
	public void handleMessage(Message msg) {

		int count = (Integer) msg.obj;
		if (count == 0) {
			coolDown = true;
			switchText();
		} else {
			Message newMsg = myHandler.obtainMessage(0);
			//newMsg.obj将当前的count传递到handleMessage方法中
			if (ViewUtils.isShowing(getDynamicPassBtn)) {
				getDynamicPassBtn.setText(getString(R.string.changepwd_get_dynamic_wait, count));
			}
			//count减一
			newMsg.obj = count - 1;
			// 每一秒执行一次
			myHandler.sendMessageDelayed(newMsg, 1000);
		}
	}
	/**
	 * Switches the button between its idle state (clickable, normal background, request text) and
	 * its cooldown state (not clickable, pressed background, wait text with the full interval).
	 */
	public void switchText() {
		if (coolDown) {
			getDynamicPassBtn.setClickable(true);
			getDynamicPassBtn.setBackgroundResource(R.drawable.dynamic_password_normal);
			getDynamicPassBtn.setText(getString(R.string.login_get_dynamic_inv));
		} else {
			getDynamicPassBtn.setClickable(false);
			getDynamicPassBtn.setBackgroundResource(R.drawable.dynamic_password_press);
			getDynamicPassBtn.setText(getString(R.string.changepwd_get_dynamic_wait, C.DYNAMIC_SENT_INTERVAL));
		}
	}	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ChangePwdSet state when this screen goes away.
		ChangePwdSet.getInstance().clear();
	}	
}
