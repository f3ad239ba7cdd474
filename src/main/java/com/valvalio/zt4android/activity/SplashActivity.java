/*
 * Runs the launch screen: it checks the network, refreshes banners, shows the installed version
 * and asks the server for the latest app version. The result either opens an update dialog or,
 * after a delay of DURATION, sends message 0. MyHandler turns message 0 into handleMessage, which
 * starts the auto login, closes this screen and opens MainActivity; that is the only place
 * MainActivity is started here. A local "connectionIsOk" broadcast runs the version check and auto
 * login again. The cancle flag and the stored version decide whether onPause or onRestart shows
 * the update dialog again. onDestroy drops pending messages and unregisters the receiver.
 */
package com.valvalio.zt4android.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.controller.BannerUpdateController;
import com.valvalio.zt4android.domain.UserVO;
import com.valvalio.zt4android.domain.Version;
import com.valvalio.zt4android.manager.ChangePwdSet;
import com.valvalio.zt4android.manager.SharedPreferencesManager;
import com.valvalio.zt4android.manager.UserInfo;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.version.UpdateVersion;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.valvalio.zt4android.webservice.UserWS;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends CommActivity {

	/**
	 * Delay in milliseconds before leaving the splash screen when no update dialog is needed.
	 */
	private static final long DURATION = 1 * 1000;
	private LinearLayout progressContent;
	/**
	 * Local broadcast sent once the auto login reply has been handled, whatever its status.
	 */
	public static final String ACTION_LOGIN_SUCCESS = "action_login_success";
	private LocalBroadcastManager localBroadcastManager;
	private ConnectionOKReceiver connectionOKReceiver;
	/**
	 * Starts true and becomes false when the version reply has success status. It goes back to
	 * true when the user picks the later option, and onPause re-shows the dialog only while it is
	 * false.
	 */
	private boolean cancle = true;
	private TextView version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		progressContent = (LinearLayout) findViewById(R.id.progressContent);
		version = (TextView) findViewById(R.id.version);
		connectionOKReceiver = new ConnectionOKReceiver();
		localBroadcastManager = LocalBroadcastManager
				.getInstance(getContext());
		localBroadcastManager
				.registerReceiver(connectionOKReceiver, new IntentFilter(
						"connectionIsOk"));

		// Without a network nothing more starts here; the receiver restarts the version check and
		// login when "connectionIsOk" arrives.
		if (ViewUtils.checkNetworkWithDialog(SplashActivity.this)) {
			new BannerUpdateController(this).update();
			version.setText(getVersion());
			update();
		}
	}

	/**
	 * Static and holding the activity only weakly, so a delayed message does not keep a destroyed
	 * screen alive; if the activity is gone the message is ignored.
	 */
	private static class MyHandler extends Handler {

		private WeakReference<SplashActivity> activity;

		public MyHandler(SplashActivity activity) {
			this.activity = new WeakReference<SplashActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			SplashActivity _this = activity.get();
			if (_this != null) {
				_this.handleMessage();
			}
		}

	};

	private void handleMessage() {
		// autoLogin only sends the request, so its reply arrives after this screen has finished
		// and MainActivity has started.
		autoLogin();
		finish();
		startActivity(MainActivity.class);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes pending delayed messages so a destroyed splash cannot still open MainActivity.
		myHandler.removeCallbacksAndMessages(null);
		localBroadcastManager.unregisterReceiver(connectionOKReceiver);
	}

	private Handler myHandler = new MyHandler(this);

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		UpdateVersion updateVersion = UpdateVersion.instance(SplashActivity.this)
				.getCurrentVersion();
		// Shows the update dialog again on pause only if the version reply succeeded, the user has
		// not chosen the later option and the stored version check passes.
		if (!cancle && updateVersion.checkVersionCode()) {
			showUpdateDialog(updateVersion.getUpdateTag(), updateVersion.getApkUrl());
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		UpdateVersion updateVersion = UpdateVersion.instance(SplashActivity.this)
				.getCurrentVersion();
		if (updateVersion.checkVersionCode()) {
			showUpdateDialog(updateVersion.getUpdateTag(), updateVersion.getApkUrl());
		}
	}

	public void autoLogin() {
		SharedPreferencesManager sp = SharedPreferencesManager.getInstance();
		String userPhone = sp.getCurrentUserPhone();
		// Auto login runs only when a phone number is stored.
		if (!StringB.isBlank(userPhone)) {
			UserWS.userLogin(SplashActivity.this, new BaseResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					super.onSuccess(statusCode, response);
					try {
						UserManager um = UserManager.getInstance();
						UserInfo u = um.getUserInfo();
						// On success a UserVO is built from the stored phone and password plus the
						// server's flags, with any missing flag stored as "".
						if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
							UserVO user = new UserVO();
							user.setUserPhone(u.getUserPhone());
							user.setPassword(u.getPassword());
							user.setProviderSign(response.optString(
									"providerSign", ""));
							user.setSelfTag(response.optString("selfTag", ""));
							user.setGbTag(response.optString("gbTag", ""));
							um.initLogin(user);

                            if (C.UserType.UNICOM_USER.equals(user.getProviderSign())) {
                                // For this provider, the stored phone is decrypted and everything
                                // from index 5 on is encrypted again. If that equals the stored
                                // password, the verification screen is opened with
                                // ChangePwdSet.IS_SHOW set.
                                String phoneEnd = Java3DESUtil.decryptThreeDESECB(u.getUserPhone()).substring(5);
                                String passwordEn = Java3DESUtil.encryptThreeDESECB(phoneEnd);
                                if (passwordEn.equals(u.getPassword())) {
                                    ChangePwdSet.IS_SHOW = true;
                                    Intent intent = new Intent();
                                    intent.setClass(SplashActivity.this, DynamicVerificationActivity.class);
                                    SplashActivity.this.startActivity(intent);
                                }
                            }
						}

						// Reached for every status; only an exception thrown above stops the
						// broadcast, and that exception is logged.
						localBroadcastManager = LocalBroadcastManager
								.getInstance(getContext());
						localBroadcastManager.sendBroadcast(new Intent(
								ACTION_LOGIN_SUCCESS));
					} catch (Exception e) {
						Log.e(TAG, e.toString());
					}

				}
			});
		}
	}

	/**
	 * update
	 */
	public void update() {
		ResourceWS.getVersion(SplashActivity.this, "app/versionMassege",
				new BaseResponseHandler() {

					@Override
					public void onStart() {
						progressContent.setVisibility(View.VISIBLE);

					}

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								cancle = false;
								Version item = (Version) ResourceWS.getDetail(Version.class,
										response);
								UpdateVersion
										.instance(SplashActivity.this)
										.saveCurrentVersion(item);
								// An empty version code means there is nothing to compare, so
								// start-up goes on. Otherwise the code is read as a number: "12"
								// against an installed 11 leads to the update branch.
								if ("".equals(item.getVersion_code())) {
									myHandler.sendEmptyMessageDelayed(0,
											DURATION);
								} else if (Float.valueOf(item.getVersion_code()) > UpdateVersion
										.instance(SplashActivity.this)
										.getAppVersionCode()) {
									// Without a known tag or an address no dialog can be
									// shown, and the start goes on.
									if (("0".equals(item.getUpdate_tag()) || "1".equals(item.getUpdate_tag()))
											&& !"".equals(item.getApk_url())) {
										showUpdateDialog(item.getUpdate_tag(),
												item.getApk_url());
									} else {
										myHandler.sendEmptyMessageDelayed(0,
												DURATION);
									}
								} else {
									myHandler.sendEmptyMessageDelayed(0,
											DURATION);
								}
							} else {
								// A non-success status still moves on after the delay, and a JSON
								// parsing error moves on at once.
								myHandler.sendEmptyMessageDelayed(0, DURATION);
							}
						} catch (JSONException e) {
							myHandler.sendEmptyMessage(0);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						myHandler.sendEmptyMessageDelayed(0, DURATION);
						progressContent.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onFinish() {
						progressContent.setVisibility(View.INVISIBLE);
					}

				});
	}

	/**
	 * Tag "0" shows a dialog whose only action opens apk_url and which the key listener keeps from
	 * being dismissed, so the splash does not move on. Tag "1" lets the user open the URL or go on
	 * straight away. Any other tag shows nothing.
	 */
	private void showUpdateDialog(String update_tag, final String apk_url) {
		if ("0".equals(update_tag)) {
			AlertDialog dialog = CommAlertDialog.showInfoDialog(
					SplashActivity.this,
					getString(R.string.version_must_update), null, false, false,
					new OnDialogClickListener() {
						@Override
						public void onClick(View v) {
							UpdateVersion
									.instance(SplashActivity.this)
									.openWeb(apk_url);
						}
					});
			dialog.setOnKeyListener(keyListener);
		} else if ("1".equals(update_tag)) {
			AlertDialog dialog = CommAlertDialog.showConfirmDialog(
					SplashActivity.this,
					getString(R.string.version_not_must_update),
					getString(R.string.version_im_update),
					getString(R.string.version_wite_update), false,
					new OnDialogClickListener() {
						@Override
						public void onLeftClick(View v) {
							UpdateVersion
									.instance(SplashActivity.this)
									.openWeb(apk_url);
						}

						@Override
						public void onRightClick(View v) {
							cancle = true;
							myHandler.sendEmptyMessage(0);
						}
					});
			dialog.setOnKeyListener(keyListener);
		}

	}

	/**
	 * Consumes the back and search keys so they cannot close the update dialog; every other key is
	 * passed on.
	 */
	DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_SEARCH
					|| keyCode == KeyEvent.KEYCODE_BACK) {
				return true;
			}
			return false;
		}
	};

	/**
	 * 获取版本号
	 * 
	 * @return 当前应用的版本号
	 */
	public String getVersion() {
		// Stays "" when the package information cannot be read, so the version text is then empty.
		String versionName = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = getString(R.string.version) + " " + info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	protected static final String TAG = SplashActivity.class.getName();

	/**
	 * Closes the open common dialog, then reruns the version check and auto login. The banner
	 * refresh and the version label from onCreate are not repeated.
	 */
	private class ConnectionOKReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			CommAlertDialog.dismiss();
			update();
			autoLogin();
		}
	}
}
