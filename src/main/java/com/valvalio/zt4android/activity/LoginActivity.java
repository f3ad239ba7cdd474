/*
 * Signs a user in with a phone number and either a service password or a dynamic password
 * requested from the server. onCreate binds the views, fills in the saved phone (and the password
 * when remembered) from UserManager, and wires the toggle between the two password types.
 * Requesting a dynamic password starts a once-per-second countdown driven through MyHandler and
 * handleMessage; while it runs, coolDown is false and switchText shows a wait text instead of the
 * request link. login validates input with checkPhoneNo and checkPassword and encrypts the phone
 * and password with 3DES. On a successful reply it stores a UserVO through UserManager, finishes
 * the screen and broadcasts ACTION_LOGIN_SUCCESS locally.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.manager.ChangePwdSet;
import com.valvalio.zt4android.manager.SharedPreferencesManager;
import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.UserWS;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * <p>
 * Title: LoginActivity.java
 * </p>
 * 登录界面
 * 
 */
public class LoginActivity extends CommActivity {

	public static final String ACTION_LOGIN_SUCCESS = "action_login_success";

	public static final int RST_CODE_LOGIN_SUCCESS = 101;
	// 密码类型
	private static final String PASSWORD_DYNAMIC = "DYNAMIC";
	/**
	 * These are the two values of passWordType. It starts as SERVICE to match the toggle's
	 * unchecked state and is passed to UserWS.userLogin as its last argument.
	 */
	private static final String PASSWORD_SERVICE = "SERVICE";
	// 密码选择
	private String passWordType = PASSWORD_SERVICE;
	/**
	 * True when a dynamic password may be requested; false while the countdown after a successful
	 * request is running.
	 */
	private boolean coolDown = true;

	// 手机号
	private ClearEditText phoneNoEditText;
	// 密码
	private ClearEditText passwordEditText;
	// 密码类型
	private ToggleButton passwordTypeBtn;
	// 记住密码
	private CheckBox rememberPassBtn;
	// 获取动态密码
	private TextView getDynamicPassBtn;
	// 等待动态密码过期
	private TextView getDynamicPassWaitText;

	private Animation shakeAnimation;

	private MyHandler myHandler = new MyHandler(this);

	/**
	 * Holds the activity only weakly, so a delayed countdown message does not keep a closed screen
	 * in memory. If the activity has been collected, the message is dropped and the countdown
	 * chain stops.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<LoginActivity> activity;

		public MyHandler(LoginActivity activity) {
			this.activity = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity loginActivity = this.activity.get();
			if (loginActivity != null) {
				loginActivity.handleMessage(msg);
			}
		}
	}

	/**
	 * Each message carries the seconds left in msg.obj and reposts itself one second later with
	 * one less. Starting at 3, the wait text shows 3, then 2, then 1, and the message holding 0
	 * sets coolDown back and calls switchText to restore the request link.
	 */
	public void handleMessage(Message msg) {
		int count = (Integer) msg.obj;
		if (count == 0) {
			coolDown = true;
			switchText();
		} else {
			Message newMsg = myHandler.obtainMessage(0);
			// The countdown keeps running even when the wait text is hidden, for example after
			// switching to a service password, so coolDown still resets on time.
			if (ViewUtils.isShowing(getDynamicPassWaitText)) {
				getDynamicPassWaitText.setText(getString(
						R.string.login_get_dynamic_wait, count));
			}
			newMsg.obj = count - 1;
			myHandler.sendMessageDelayed(newMsg, 1000);
		}

	}

	/**
	 * Only the login button's id is handled; any other view passed in is ignored.
	 */
	public void BtnClick(View v) {
		switch (v.getId()) {
		case R.id.loginBtn:
			login();
			break;
		}
	}

	/**
	 * 登陆
	 */
	private void login() {
		// The phone is checked first, so only the first problem is reported and no request is
		// sent.
		if (!checkPhoneNo()) {
			return;
		}
		if (!checkPassword()) {
			return;
		}
		
		final String phoneNo = phoneNoEditText.getText().toString();
		final String phoneNoEnc = Java3DESUtil.encryptThreeDESECB(phoneNo);
		final String password = passwordEditText.getText().toString();
		final String passwordEnc = Java3DESUtil.encryptThreeDESECB(password);
		// checkPhoneNo rejects numbers shorter than 11 characters before this point. For an
		// 11-digit number such as 17012345678, substring(5) yields the last six, 345678, which are
		// encrypted for comparison with the password.
		final String phoneSixEnd = Java3DESUtil.encryptThreeDESECB(phoneNoEditText
				.getText().toString().substring(5));
		final UserManager userManager = UserManager.getInstance();
		final UserInfo userInfo = userManager.getUserInfo();
		// The encrypted phone and password are written into the shared UserInfo before the request
		// is sent, whatever the reply turns out to be.
		userInfo.setUserPhone(phoneNoEnc);//手机号加密
		userInfo.setPassword(passwordEnc);
		// 用户登录
		UserWS.userLogin(LoginActivity.this,
				new BaseResponseHandler(LoginActivity.this,
						R.string.login_loading, false) {

					@Override
					public void onFailure(Throwable error, String content) {
						CommAlertDialog.showInfoDialog(LoginActivity.this,
								getString(R.string.login_request_error), null,
								null, null);
					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								UserVO newVO = new UserVO();
								SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
										.getInstance();

								// The password is kept only when the box is ticked and a service
								// password is used, so a dynamic password is stored as an empty
								// string. With only SERVICE and DYNAMIC possible, endsWith behaves
								// as an equality test.
								if (rememberPassBtn.isChecked()
										&& passWordType.endsWith(PASSWORD_SERVICE)) {
									newVO.setPassword(passwordEnc);
									sharedPreferencesManager
											.setRememberPassWord(true);
								} else {
									newVO.setPassword("");
									sharedPreferencesManager
											.setRememberPassWord(false);
								}
								newVO.setUserPhone(phoneNoEnc);
								// optString with an empty default lets a reply missing these keys
								// still log in, with blank provider and tag fields.
								newVO.setProviderSign(response.optString("providerSign", ""));
								newVO.setSelfTag(response.optString("selfTag", ""));
								newVO.setGbTag(response.optString("gbTag", ""));
								userManager.initLogin(newVO);
								//跳转到动态密码修改界面
								if(C.UserType.UNICOM_USER.equals(newVO.getProviderSign())
										&&phoneSixEnd.equals(passwordEnc)){
									// Reached when the provider sign matches
									// C.UserType.UNICOM_USER and the password equals the last six
									// digits of the phone. The comparison is between encrypted
									// values, so it relies on the same input always encrypting to
									// the same text.
									ChangePwdSet.IS_SHOW = true;
									Intent intent = new Intent(getContext(),DynamicVerificationActivity.class);
									startActivity(intent);
								}
									
								// The screen closes in every success case, after starting the
								// verification screen when needed. Listeners registered for
								// ACTION_LOGIN_SUCCESS are then told through the local broadcast
								// manager.
								finish();
								localBroadcastManager = LocalBroadcastManager
										.getInstance(getContext());
								localBroadcastManager
										.sendBroadcast(new Intent(
												ACTION_LOGIN_SUCCESS));
							} else {
								// The server's msg is shown when present, otherwise the generic
								// login error.
								CommAlertDialog.showInfoDialog(LoginActivity.this,
										response.optString("msg",
												getString(R.string.login_error)),
										null, null, null);
							}
						} catch (Exception e) {
							// Any exception, including a missing status key, ends here with the
							// generic login error.
							CommAlertDialog.showInfoDialog(LoginActivity.this,
									getString(R.string.login_error), null,
									null, null);
						}
					}
				}, passWordType);
	
	}

	private LocalBroadcastManager localBroadcastManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		phoneNoEditText = (ClearEditText) findViewById(R.id.login_phone_no);
		passwordEditText = (ClearEditText) findViewById(R.id.login_password);
		passwordTypeBtn = (ToggleButton) findViewById(R.id.passwordType);
		rememberPassBtn = (CheckBox) findViewById(R.id.rememberPass);
		getDynamicPassBtn = (TextView) findViewById(R.id.get_dynamic_pass);
		getDynamicPassWaitText = (TextView) findViewById(R.id.get_dynamic_pass_wait);
		// Built once and shared by the phone and password fields' validation failures.
		shakeAnimation = ClearEditText.shakeAnimation(3);

		// 下划线
		getDynamicPassBtn.setText(Html.fromHtml("<u>"
				+ getString(R.string.login_get_dynamic_password) + "</u>"));
		getDynamicPassBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A dynamic password is only requested for a phone number that passes the same
				// checks as login.
				if (!checkPhoneNo()) {
					return;
				}
				String phoneNo = Java3DESUtil.encryptThreeDESECB(phoneNoEditText.getText()
						.toString());
				UserWS.getDynamicPwd(LoginActivity.this.getContext(), phoneNo,
								new BaseResponseHandler(LoginActivity.this,
										R.string.login_loading_dynamic_pwd, false) {

									@Override
									public void onFailure(Throwable error, String content) {
										CommAlertDialog.showInfoDialog(
												LoginActivity.this,
												getString(R.string.login_get_dynamic_password_error), null,
												null, null);
									}

									@Override
									public void onSuccess(int statusCode, JSONObject response) {
										super.onSuccess(statusCode, response);
										try {
											if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
												// coolDown is cleared before switchText so the link
												// is swapped for the wait text at once. The first
												// countdown message is then sent with no delay,
												// carrying C.DYNAMIC_SENT_INTERVAL as the seconds
												// left.
												coolDown = false;
												switchText();
												Message msg = myHandler
														.obtainMessage(0);
												msg.obj = C.DYNAMIC_SENT_INTERVAL;
												myHandler.sendMessage(msg);
												CommToast.showInfo(LoginActivity.this, R.string.login_get_dynamic_password_success);
											} else {
												CommAlertDialog.showInfoDialog(LoginActivity.this,
														response.optString("msg",getString(R.string.login_get_dynamic_password_error)),
														null, null, null);
											}
										} catch (Exception e) {
											CommAlertDialog.showInfoDialog(LoginActivity.this,
													getString(R.string.login_get_dynamic_password_error), null,
													null, null);
										}
									}
								});
			}
		});

		// 定位到第一个字符前
		ViewUtils.setEditTextFocus(phoneNoEditText);

		// 选择密码类型
		passwordTypeBtn
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Unchecked means a service password. The remember box is hidden for
						// dynamic passwords because login never saves those, and switchText then
						// shows or hides the request link to match.
						if (!isChecked) {
							passWordType = PASSWORD_SERVICE;
							passwordEditText
									.setHint(R.string.login_service_password_hint);
							rememberPassBtn.setVisibility(View.VISIBLE);
						} else {
							passWordType = PASSWORD_DYNAMIC;
							passwordEditText
									.setHint(R.string.login_dynamic_password_hint);
							rememberPassBtn.setVisibility(View.GONE);
						}
						switchText();
					}
				});
		//登陆界面显示用户信息
		final UserManager userManager = UserManager.getInstance();
		final UserInfo userInfo = userManager.getUserInfo();
		final SharedPreferencesManager sharedPreferencesManager = SharedPreferencesManager
				.getInstance();
		// The remember flag written at the last successful login decides whether the saved
		// password is filled in. Both values are stored encrypted and are decrypted here for
		// display.
		if (sharedPreferencesManager.getRememberPassWord()) {
			// 显示手机号和密码
			
			if (userInfo != null) {
				if (!StringB.isBlank(userInfo.getUserPhone())) {
					phoneNoEditText.setText(Java3DESUtil.decryptThreeDESECB(userInfo.getUserPhone()));
				}
				if (!StringB.isBlank(userInfo.getPassword())) {
					passwordEditText.setText(Java3DESUtil.decryptThreeDESECB(userInfo.getPassword()));
				}
			}
			rememberPassBtn.setChecked(true);
		} else {
			// 不显示密码
			if (userInfo != null) {
				// 显示手机号
				if (!StringB.isBlank(userInfo.getUserPhone())) {
					phoneNoEditText.setText(Java3DESUtil.decryptThreeDESECB(userInfo.getUserPhone()));
				}
			}
			rememberPassBtn.setChecked(false);
		}

	}

	/**
	 * 更新获取动态密码文字
	 */
	public void switchText() {
		// Three cases: dynamic and cooled down shows only the link, dynamic during the countdown
		// shows only the wait text, and a service password shows neither.
		if (PASSWORD_DYNAMIC.equals(passWordType)) {
			if (coolDown) {
				ViewUtils.show(getDynamicPassBtn);
				ViewUtils.hide(getDynamicPassWaitText);
			} else {
				ViewUtils.hide(getDynamicPassBtn);
				ViewUtils.show(getDynamicPassWaitText);
			}
		} else {
			ViewUtils.hide(getDynamicPassBtn);
			ViewUtils.hide(getDynamicPassWaitText);
		}
	}

	/**
	 * 检查手机号
	 *
	 */
	private boolean checkPhoneNo() {
		// Checks run in order: blank, shorter than 11, then not starting with 170. For example,
		// 1701234 fails on length and 13812345678 on the prefix. Each failure shakes and focuses
		// the field and shows its own dialog.
		boolean result = false;
		String phoneNo = StringB.NulltoBlank(phoneNoEditText.getText().toString());
		if (StringB.isBlank(phoneNo)) {
			phoneNoEditText.startAnimation(shakeAnimation);
			phoneNoEditText.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.login_username_is_null), "",
					true, null);
		} else if (StringB.length(phoneNo) < 11) {
			phoneNoEditText.startAnimation(shakeAnimation);
			phoneNoEditText.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.login_username_is_wrong), "",
					true, null);
		} else if (!phoneNo.startsWith("170")) {
			phoneNoEditText.startAnimation(shakeAnimation);
			phoneNoEditText.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.login_username_not_170), "",
					true, null);
		} else {
			result = true;
		}
		return result;
	}

	private boolean checkPassword() {
		boolean result = false;
		// The empty-password message names the kind of password expected by inserting the hint for
		// the current type.
		String password = StringB.NulltoBlank(passwordEditText.getText().toString());
		if (StringB.isBlank(password)) {
			String passWordHint = getString(R.string.login_service_password_hint);
			if (PASSWORD_DYNAMIC.equals(passWordType)) {
				passWordHint = getString(R.string.login_dynamic_password_hint);
			}
			passwordEditText.startAnimation(shakeAnimation);
			passwordEditText.requestFocus();
			CommAlertDialog.showInfoDialog(this, getString(
					R.string.login_password_is_null, passWordHint), "",
					true, null);
		} else {
			result = true;
		}
		return result;
	}
}
