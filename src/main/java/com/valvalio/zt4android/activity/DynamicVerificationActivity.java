/*
 * Drives a screen where the user asks for a one-time code for the stored phone number and then
 * submits it to be checked before the password-change screen opens. onCreate binds the views and
 * wires the request button through getDynamicPwd. A successful request clears coolDown and starts
 * a countdown that MyHandler advances once a second through handleMessage, until switchText makes
 * the button usable again. Submitting goes through check, which rejects a blank code locally, then
 * calls UserWS.verifyCode; on success it opens ChangePasswordActivity and registers this activity
 * in ChangePwdSet. Two back presses within EXIT_INTERVAL_TIME end the whole process.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.ActivitySet;
import com.valvalio.zt4android.manager.ChangePwdSet;
import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class DynamicVerificationActivity extends CommActivity{

	private TextView telPhone;
	private TextView dynamicInfo;


	private ClearEditText verPassword;
	private Button getDynamicPassBtn;
	private Button verifyBtn;

	private Animation shakeAnimation;

	/**
	 * True while a new code may be requested; switchText reads it to set the button's
	 * clickability, background and label.
	 */
	private boolean coolDown=true;

	/**
	 * Created during field initialisation, so the handler is bound to the looper of the thread
	 * that builds the activity; it carries the countdown messages.
	 */
	private MyHandler myHandler = new MyHandler(this);

	/**
	 * Runs one countdown tick, and msg.obj must hold an Integer with the seconds left. Starting
	 * from 3, the label shows 3, 2 and 1 one second apart, then the message carrying 0 sets
	 * coolDown and calls switchText. Each nonzero tick posts the next one itself, so the chain
	 * only stops at 0 or when queued messages are removed.
	 */
	public void handleMessage(Message msg) {
		int count = (Integer) msg.obj;
		if (count == 0) {
			coolDown = true;
			switchText();
		} else {
			Message msgsent = myHandler.obtainMessage(0);
			// The label is only updated while ViewUtils reports the button as showing, but the
			// next tick is still scheduled, so the countdown keeps running while the button is not
			// shown.
			if(ViewUtils.isShowing(getDynamicPassBtn)){
				getDynamicPassBtn.setText(getString(R.string.changepwd_get_dynamic_wait, count));
			}
			msgsent.obj = count - 1;
			myHandler.sendMessageDelayed(msgsent, 1000);
		}
	}

	/**
	 * Only clicks from the view with id loginBtn, the verify button, start verification; any other
	 * id is ignored.
	 */
	View.OnClickListener listener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.loginBtn:
					check();
					break;
				default:
					break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dynamic_valudate);

		telPhone = (TextView) findViewById(R.id.login_phone_no);
		dynamicInfo = (TextView) findViewById(R.id.dynamic_info);

		verPassword = (ClearEditText) findViewById(R.id.login_password);
		getDynamicPassBtn = (Button) findViewById(R.id.get_dynamic_password);
		verifyBtn = (Button)findViewById(R.id.loginBtn);
		verifyBtn.setOnClickListener(listener);

		// Built once here and reused each time a blank code is submitted.
		shakeAnimation = ClearEditText.shakeAnimation(3);

		// ChangePwdSet.IS_SHOW is a static flag that is read only at creation, so changing it
		// later does not affect a screen that is already open.
		if(ChangePwdSet.IS_SHOW){
			dynamicInfo.setVisibility(View.VISIBLE);
		}

		else
			dynamicInfo.setVisibility(View.GONE);
		getDynamicPwd();
	}

	private void getDynamicPwd() {
		UserManager userManager = UserManager.getInstance();
		final UserInfo infoUser = userManager.getUserInfo();
		// The stored phone value is decrypted for display; the code request below sends the stored
		// value unchanged, while check sends this displayed text.
		telPhone.setText(Java3DESUtil.decryptThreeDESECB(infoUser.getUserPhone()));
		getDynamicPassBtn.setText(getString(R.string.login_get_dynamic_inv));
		getDynamicPassBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The verify button is enabled as soon as a request is made, before the server has
				// replied.
				verifyBtn.setEnabled(true);
				verifyBtn.setClickable(true);
				verifyBtn.setBackgroundResource(R.drawable.selector_invaludate_btn);
				UserWS.getDynamicFpwd(getContext(),infoUser.getUserPhone(),"mdfpwd",
		    			new BaseResponseHandler(DynamicVerificationActivity.this,R.string.login_get_dynamic_inv,false){


							@Override
							public void onFailure(Throwable error, String content)
							{
								CommAlertDialog.showInfoDialog(DynamicVerificationActivity.this,
		    							getString(R.string.login_get_dynamic_inv_error),
		    							null,
		    							null,
		    							null);
							}


							@Override
							public void onSuccess(int statusCode,
									JSONObject response)
							{
								// The base handler's onSuccess runs before the status is examined.
								super.onSuccess(statusCode, response);
								try
								{
									// getString throws when "status" is absent, which lands in the
									// catch below and shows the generic error.
									if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
										// The button is disabled first and then the starting count
										// is posted without delay, so the first tick runs at once
										// with the full interval.
										coolDown = false;
										switchText();
										Message msg = myHandler.obtainMessage(0);
										msg.obj = C.DYNAMIC_SENT_INTERVAL;
										myHandler.sendMessage(msg);
										CommToast.showInfo(DynamicVerificationActivity.this,
												R.string.login_get_dynamic_pass_inv);
									}else{
										// A non-success status shows the server's "msg" text, or
										// the default error text when that field is missing.
										CommAlertDialog.showInfoDialog(DynamicVerificationActivity.this,
		    									response.optString("msg", getString(R.string.login_get_dynamic_inv_error)),
		    	                                null,
		    	                                null,
		    	                                null);
									}
								} catch (Exception e) {
									CommAlertDialog.showInfoDialog(DynamicVerificationActivity.this,
		    								getString(R.string.login_get_dynamic_inv_error),
		    	                                null,
		    	                                null,
		    	                                null);
								}
							}

						}
				);
			}

		});


	}

	/**
	 * When the code is blank, nothing is sent beyond the feedback from isVerifyCodeBlank;
	 * otherwise the trimmed phone text and code go to the server.
	 */
	private void check() {
		if (!isVerifyCodeBlank()) {
			String phoneNo = telPhone.getText().toString().trim();
			String password = verPassword.getText().toString().trim();
			UserWS.verifyCode(getContext(), phoneNo, password,
                    new BaseResponseHandler(this, R.string.verify_code_ing, false) {

                        @Override
                        public void onFailure(Throwable error, String content) {
                        	CommAlertDialog.showInfoDialog(DynamicVerificationActivity.this,
									getString(R.string.verify_code_error),
                                    null,
                                    null,
                                    null);
                        }

                        @Override
                        public void onSuccess(int statusCode, JSONObject response) {
                            super.onSuccess(statusCode, response);
                            try {
								if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
									Intent intent = new Intent();
		                            intent.setClass(getContext(), ChangePasswordActivity.class);
		                            getContext().startActivity(intent);
		                            // This activity is handed to ChangePwdSet after the next
		                            // screen is started, and onDestroy clears that set.
		                            ChangePwdSet.getInstance().put(DynamicVerificationActivity.this);
								} else {
									CommAlertDialog.showInfoDialog(DynamicVerificationActivity.this,
											response.optString("msg",
													getString(R.string.verify_code_error)),
											null,
											null,
											null);
								}
							} catch (Exception e) {
								CommAlertDialog.showInfoDialog(DynamicVerificationActivity.this,
										getString(R.string.verify_code_error),
                                        null,
                                        null,
                                        null);
							}

                        }
                    }
            );
		}
	}

	/**
	 * Returns true and gives feedback (shake, focus, dialog) when the entered code is blank, and
	 * returns false otherwise.
	 */
	private boolean isVerifyCodeBlank() {
		boolean result = true;
		String verifyCode = StringB.NulltoBlank(verPassword.getText().toString());
		if (StringB.isBlank(verifyCode)) {
			verPassword.startAnimation(shakeAnimation);
			verPassword.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.dy_password_is_null),
					"",
					true,
					null);
		} else{
			result = false;
		}

		return result;
	}

	/**
	 * While cooling down, the label shows the full interval, and the handler's ticks then keep it
	 * current.
	 */
	public void switchText(){
		if(coolDown){
			getDynamicPassBtn.setClickable(true);
			getDynamicPassBtn.setBackgroundResource(R.drawable.dynamic_password_normal);
			getDynamicPassBtn.setText(getString(R.string.login_get_dynamic_inv));
		} else{
			getDynamicPassBtn.setClickable(false);
			getDynamicPassBtn.setBackgroundResource(R.drawable.dynamic_password_press);
			getDynamicPassBtn.setText(getString(R.string.changepwd_get_dynamic_wait,C.DYNAMIC_SENT_INTERVAL));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing the queued ticks means handleMessage is not called again, so the countdown
		// stops posting. Clearing ChangePwdSet afterwards empties the whole set, not only this
		// activity's entry.
		myHandler.removeCallbacksAndMessages(null);
		ChangePwdSet.getInstance().clear();
	}

	/**
	 * Static, so it holds no implicit reference to the activity. The weak reference lets the
	 * activity be collected while delayed messages are still queued, and messages that arrive
	 * after that are dropped.
	 */
	private static class MyHandler extends Handler {
        private WeakReference<DynamicVerificationActivity> activity;

        public MyHandler(DynamicVerificationActivity activity) {
            this.activity = new WeakReference<DynamicVerificationActivity>(activity);
        }
        public void handleMessage(Message msg) {
        	DynamicVerificationActivity theActivity = activity.get();
            if (theActivity != null) {
                theActivity.handleMessage(msg);
            }
        }
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // touchTime starts at 0, so the first back press only shows the prompt. A press 1500
            // ms after the previous one exits; a press 2500 ms after it shows the prompt again and
            // restarts the window.
            long currentTime = System.currentTimeMillis();

            if ((currentTime - touchTime) >= EXIT_INTERVAL_TIME) {      //距上次按返回键不少于2秒时只提示，否则退出

                showMsg();

                touchTime = currentTime;

            } else {

                // ActivitySet is dumped and this activity is finished before System.exit ends the
                // process.
                ActivitySet.getInstance().dump();

                finish();

                System.exit(0);

            }

        } else {

            // Keys other than back keep the default handling and its return value.
            result = super.onKeyUp(keyCode, event);

        }

        return result;

    }

    /**
     * Shows the exit prompt as a toast at the bottom, with the gap_50 dimension as its offset.
     */
    private void showMsg() {

        CommToast.showInfo(this,
                R.string.exist,
                Gravity.BOTTOM,
                0,
                getResources().getDimensionPixelSize(R.dimen.gap_50)).setIcon(0, null);

    }

    private static final long EXIT_INTERVAL_TIME = 2000;
    private long touchTime = 0;
}
