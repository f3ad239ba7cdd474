/*
 * Second registration step: sends a dynamic code to the phone number received from the previous
 * screen and checks the code the user types. Tapping the dynamic-code button asks
 * UserWS.getDynamicFpwd to deliver a code. On a success status the button is disabled and a
 * countdown starts, which MyHandler drives one second at a time by calling back into
 * handleMessage. The next button runs check, which rejects a blank code, otherwise asks
 * UserWS.denamicVerifyCode to verify it, and on success forwards the phone number to
 * RegisterSuccessActivity. The coolDown flag is shared by the send path, the countdown and
 * switchText.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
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
 * 第二页面注册（验证码）
 * 
 */
public class RegisterTwoActivity extends Activity {

	private ClearEditText verPassword;
	private TextView show_tv;
	/**
	 * 稍后再试
	 */
	private Button getDynamicPassBtn;
	/**
	 * 下一步
	 */
	private Button verifyBtn;
	private Animation shakeAnimation;
	// 获取动态密码间隔
	private boolean coolDown = true;
	private MyHandler myHandler = new MyHandler(this);
	// 从上一个页面传来的 的手机号码
	private String phone;
	private String denamicVerifyCode;
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			check();
		}
	};

	/**
	 * Each message carries the remaining seconds in obj as an Integer. A nonzero count updates the
	 * label and reposts count - 1 after 1000 ms, so a start of 3 shows 3, 2, 1, and at 0 the
	 * button is restored through switchText.
	 */
	public void handleMessage(Message msg) {
		int count = (Integer) msg.obj;
		if (count == 0) {
			coolDown = true;
			switchText();
		} else {// 更新时间
			Message newMsg = myHandler.obtainMessage(0);
			// The label is only rewritten while ViewUtils.isShowing reports the button as shown,
			// but the countdown keeps reposting either way.
			if (ViewUtils.isShowing(getDynamicPassBtn)) {
				getDynamicPassBtn
						.setText(getString(R.string.changepwd_get_dynamic_wait,
								count));
			}
			newMsg.obj = count - 1;
			myHandler.sendMessageDelayed(newMsg, 1000);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registertwo);
		show_tv = (TextView) findViewById(R.id.tv_shows);
		phone = getIntent().getStringExtra("phone");
		show_tv.setText(phone);
		verPassword = (ClearEditText) findViewById(R.id.login_password);
		getDynamicPassBtn = (Button) findViewById(R.id.get_dynamic_password);
		verifyBtn = (Button) findViewById(R.id.loginBtn);
		verifyBtn.setOnClickListener(listener);
		shakeAnimation = ClearEditText.shakeAnimation(3);
		getDynamicPwd();
	}

	/**
	 * 点击稍后再试按钮重新发送动态密码
	 */
	private void getDynamicPwd() {
		// Only sets the button label and listener; no code is requested until the user taps the
		// button.
		getDynamicPassBtn
				.setText(getString(R.string.login_get_dynamic_inv));
		getDynamicPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Requesting a code also re-enables the next button and resets its background.
				verifyBtn.setEnabled(true);
				verifyBtn.setClickable(true);
				verifyBtn.setBackgroundResource(R.drawable.selector_invaludate_btn);
				// The phone number goes through Java3DESUtil.encryptThreeDESECB for this request,
				// while check sends it unchanged to denamicVerifyCode.
				UserWS.getDynamicFpwd(
						RegisterTwoActivity.this,
						Java3DESUtil.encryptThreeDESECB(getIntent().getStringExtra(
								"phone")), "dynamicVerifyCode",
						new BaseResponseHandler(RegisterTwoActivity.this,
								R.string.login_get_dynamic_inv, false) {
							@Override
							public void onFailure(Throwable error,
									String content) {
								Toast.makeText(getApplicationContext(), error+"   "+content, Toast.LENGTH_LONG).show();
								CommAlertDialog
										.showInfoDialog(
												RegisterTwoActivity.this,
												getString(R.string.login_get_dynamic_inv_error),
												null, null, null);
							}

							@Override
							public void onSuccess(int statusCode,
									JSONObject response) {
								try {
									if (response.getString("status").equals(
											C.WS_RSP_STATUS_SUCCESS)) {// 下发成功
										// coolDown is cleared before switchText so the button
										// takes its disabled, waiting look; the first countdown
										// message is then sent at once carrying
										// C.DYNAMIC_SENT_INTERVAL seconds.
										coolDown = false;
										switchText();
										Message msg = myHandler
												.obtainMessage(0);
										msg.obj = C.DYNAMIC_SENT_INTERVAL;
										myHandler.sendMessage(msg);
										CommToast
												.showInfo(
														RegisterTwoActivity.this,
														R.string.login_get_dynamic_pass_inv);
									} else {
										CommAlertDialog
												.showInfoDialog(
														RegisterTwoActivity.this,
														response
																.optString(
																		"msg",
																		getString(R.string.login_get_dynamic_inv_error)),
														null, null, null);
									}
								} catch (Exception e) {
									// A missing "status" key or any error while handling the
									// response falls back to the generic send-error dialog.
									CommAlertDialog
											.showInfoDialog(
													RegisterTwoActivity.this,
													getString(R.string.login_get_dynamic_inv_error),
													null, null, null);
								}
							}
						});
			}
		});

	}

	/**
	 * 点击下一步跳到页面3 从页面一传来的手机号码，从页面二传来的验证码
	 * 
	 */
	private void check() {
		// A blank code stops here, after isVerifyCodeBlank has already shaken the field and shown
		// a dialog.
		if (isVerifyCodeBlank())// 判断验证码是否为空
			return;
		UserWS.denamicVerifyCode(this, getIntent().getStringExtra("phone"),
				verPassword.getText().toString(), new BaseResponseHandler(
						RegisterTwoActivity.this, R.string.verify_code_ing,
						false) {
					@Override
					public void onFailure(Throwable error, String content) {
						CommAlertDialog
								.showInfoDialog(RegisterTwoActivity.this,
										getString(R.string.verify_code_error),
										null, null, null);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {// 验证成功
								Intent intent = new Intent();
								// The phone number is read again from the launching intent rather
								// than from the phone field.
								intent.putExtra("phone", getIntent()
										.getStringExtra("phone"));
								intent.setClass(RegisterTwoActivity.this, RegisterSuccessActivity.class);
								startActivity(intent);
							} else {
								CommAlertDialog
										.showInfoDialog(
												RegisterTwoActivity.this,
												response.optString("msg",
														getString(R.string.verify_code_error)),
												null, null, null);
							}
						} catch (Exception e) {
							CommAlertDialog.showInfoDialog(
									RegisterTwoActivity.this,
									getString(R.string.verify_code_error),
									null, null, null);
						}
					}
				});
	}

	// 判断验证码是否为空
	private boolean isVerifyCodeBlank() {
		boolean isError = false;
		// NulltoBlank runs first so isBlank sees text rather than null; the method returns true
		// only when the code is blank.
		String verifyCode = StringB.NulltoBlank(verPassword.getText().toString());
		if (StringB.isBlank(verifyCode)) {
			verPassword.startAnimation(shakeAnimation);
			verPassword.requestFocus();
			isError = true;
			CommAlertDialog.showInfoDialog(this,
					getString(R.string.dy_password_is_null), "", true, null);
			return isError;
		}
		return isError;
	}

	/**
	 * 获取动态密码时按钮样式变化
	 */
	public void switchText() {
		// Called when sending succeeds (coolDown false) and again when the countdown reaches zero
		// (coolDown true).
		if (coolDown) {
			getDynamicPassBtn.setClickable(true);
			getDynamicPassBtn
					.setBackgroundResource(R.drawable.dynamic_password_normal);
			getDynamicPassBtn.setText(getString(R.string.login_get_dynamic_inv));
		} else {
			getDynamicPassBtn.setClickable(false);
			getDynamicPassBtn
					.setBackgroundResource(R.drawable.dynamic_password_press);
			getDynamicPassBtn.setText(getString(
					R.string.changepwd_get_dynamic_wait, C.DYNAMIC_SENT_INTERVAL)); // 60秒
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ChangePwdSet instance when this screen is destroyed.
		ChangePwdSet.getInstance().clear();
	}

	private static class MyHandler extends Handler {

		private WeakReference<RegisterTwoActivity> activity;

		public MyHandler(RegisterTwoActivity activity) {
			this.activity = new WeakReference<RegisterTwoActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// Once the activity has been collected, the message is dropped, which ends the
			// countdown chain because nothing reposts it.
			RegisterTwoActivity _this = activity.get();
			if (_this != null) {
				_this.handleMessage(msg);
			}
		}
	}
}
