/*
 * Shows the user's balance or arrears and lets them pay an amount through the UnionPay plugin. On
 * create it fetches the balance from the server, stores phone, balance and flag in the UserManager
 * singleton, and fills the views from there. Tapping the button validates the amount, asks the
 * server at "pay/payApply" for a transaction number and hands it to UPPayAssistEx.startPay. The
 * plugin's outcome comes back in onActivityResult, where a success marks the balance flag "F" and
 * closes the screen.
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

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommLoading;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.PayFee;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;
import com.unionpay.UPPayAssistEx;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrearageActivity extends CommActivity implements
		View.OnClickListener {

	// ===============================================================================
	// Fields
	// ===============================================================================
	private TextView describe; // 欠费描述
	private TextView charges; // 欠话费
	private TextView telPhone;// 号码
	private ClearEditText charge; // 充值金额
	private Button chargeBtn; // 提交支付
	private Animation shakeAnimation;
	/**
	 * Balance flag copied from UserManager: "N" shows the balance as money still available, "Y"
	 * shows it as an amount owed.
	 */
	private String flag;

	// ===============================================================================
	// Activity Life cycle
	// ===============================================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_arrearage);
		initView();
		loadAcctBalance();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		describe = (TextView) findViewById(R.id.arr_describe);
		charges = (TextView) findViewById(R.id.arrearage_money);
		telPhone = (TextView) findViewById(R.id.arrearage_phone);
		charge = (ClearEditText) findViewById(R.id.qf_change);
		chargeBtn = (Button) findViewById(R.id.chargeBtn);
		chargeBtn.setOnClickListener(this);
		shakeAnimation = ClearEditText.shakeAnimation(3);
	}

	/**
	 * 赋值数据
	 */
	private void setValueData() {
			// Reads back the values loadAcctBalance has just stored, so it must run after those
			// setters; a flag other than "N" or "Y" leaves the description and amount untouched,
			// while the phone number is still filled in.
			flag = UserManager.getInstance().getBalanceFlag();
			if ("N".equals(flag)) {
				describe.setText(getResources().getString(R.string.arr_mo)); //还能花123.0元
				charges.setText(UserManager.getInstance()
						.getAccountBalance()
						+ getResources().getString(R.string.user_yuan));
			} else if ("Y".equals(flag)) {
				describe.setText(getResources().getString(R.string.arrearage)); //您欠费--元
				// The balance is shown without its minus sign, e.g. "-35.50" becomes "35.50"
				// through getAbsBalance.
				charges.setText(getAbsBalance(UserManager
						.getInstance().getAccountBalance())
						+ getResources().getString(R.string.user_yuan));
			}
		telPhone.setText(UserManager.getInstance().getBalanceTelPhone());

	}

	/**
	 * 加载欠费金额
	 */
	private void loadAcctBalance() {
		ResourceWS.getAcctBalance(getContext(),
				new BaseResponseHandler(this, null, false) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							// Only a success status updates UserManager and the views; any status
							// not matched below is silently ignored.
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								UserManager.getInstance().setBalanceTelPhone(
										response.getString("telPhone"));
								UserManager.getInstance().setAccountBalance(
										response.getString("availableBalance"));
								UserManager.getInstance().setBalanceFlag(
										response.getString("flag"));
								setValueData();
							} else if (response.getString("status").equals("2")) {
								CommToast.showInfo(ArrearageActivity.this
										.getContext(), response.getString("msg"));
							} else if(response.getString("status").equals(C.WS_RSP_STATUS_TOKEN)){
								// The token status forces a fresh login: the dialog's button opens
								// LoginActivity and closes this screen.
								CommAlertDialog.showInfoDialog(ArrearageActivity.this.getContext(), response.optString("msg"),
										 null, false,false, new OnDialogClickListener() {
											
											@Override
											public void onClick(View v) {
												ArrearageActivity.this.startActivity(LoginActivity.class);
												ArrearageActivity.this.finish();
											}
										});
							}
						} catch (JSONException e) {
							CommToast.showInfo(ArrearageActivity.this
									.getContext(), ArrearageActivity.this.getString(R.string.request_faile));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommToast.showInfo(ArrearageActivity.this.getContext(),ArrearageActivity.this.getString(R.string.request_faile));
					}
				});
	}

	@Override
	public void onClick(View v) {
		String cgs = charge.getText().toString();
		if (StringB.isBlank(cgs)) {
			showRechargInfo();
		} else {
			// The text must parse as a whole number; a value of zero or below, such as "0", gets
			// the same shake and prompt as an empty field.
			int amount = Integer.parseInt(cgs);
			if (amount <= 0) {
				showRechargInfo();
			} else {
				// The phone sent is the one currently displayed, taken from the balance reply; the
				// amount is sent as the original text.
				loadFlowNumber(cgs, telPhone.getText().toString());
			}
		}

	}

	private void showRechargInfo() {
		charge.startAnimation(shakeAnimation);
		charge.requestFocus();
		CommAlertDialog.showInfoDialog(getContext(),
				getString(R.string.recharg_is_null), "", true, null);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		flag = null;
	}

	// =======================支付的代码业务逻辑===================

	// ===============================================================================
	// 获取流水号发起支付
	// ===============================================================================

	private void loadFlowNumber(String jine, String telPhone) {
		ResourceWS.getFlowNum(getApplicationContext(), "pay/payApply", jine,
				telPhone, new BaseResponseHandler(this, null, true) {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								// On success the reply is mapped to PayFee and its tn transaction
								// number starts the plugin; status "2" shows the server's message
								// instead.
								PayFee payFee = (PayFee) ResourceWS.getDetail(
										PayFee.class, response);
								startPay(payFee.getTn());
							} else if (response.getString("status").equals("2")) {
								CommToast.showInfo(ArrearageActivity.this,
										response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Dismisses the loading indicator after success and failure alike.
						CommLoading.dismiss();
					}
				});

	}

	/**
	 * Return values of UPPayAssistEx.startPay that mean the plugin is missing or outdated; any
	 * other return value needs no action here.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;
	private static final int PLUGIN_NEED_UPGRADE = 2;

	private void startPay(String tn) {
		int ret = UPPayAssistEx.startPay(ArrearageActivity.this, null, null,
				tn, C.MODE);
		if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
			// 需要重新安装控件
			CommAlertDialog.showConfirmDialog(ArrearageActivity.this,
					getString(R.string.rechar_UPPlay),
					getString(R.string.rechar_confirm),
					getString(R.string.alert_dialog_cancel), true,
					new OnDialogClickListener() {
						@Override
						public void onLeftClick(View v) {
							// The confirm button tries to install the plugin and shows the
							// install-failure toast on a false return; nothing retries the
							// payment, so the user must tap pay again.
							boolean install = UPPayAssistEx
									.installUPPayPlugin(ArrearageActivity.this);
							if (!install) {
								CommToast.showInfo(
										ArrearageActivity.this,
										ArrearageActivity.this.getString(R.string.rechar_install_fail));
							}
						}
					});
			return;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// No data means there is no result to report, so nothing is shown.
		if (data == null) {
			return;
		}
		boolean isFinish = false;

		String msg = "";
		// The plugin reports "success", "fail" or "cancel", compared case-insensitively; only
		// success sets the flag to "F" and finishes the activity, while the other two just show
		// their message.
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			msg = getString(R.string.rechar_sucesses);
			UserManager.getInstance().setBalanceFlag("F");
			isFinish = true;
		} else if (str.equalsIgnoreCase("fail")) {
			msg = getString(R.string.rechar_fail);
			isFinish = false;
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = getString(R.string.rechar_user_cancle);
			isFinish = false;
		}
		CommToast.showInfo(this, msg);
		if (isFinish) {
			finish();
		}
	}

	/**
	 * Trims the string and then strips one leading minus, e.g. " -12 " gives "12"; a string
	 * without a minus comes back trimmed.
	 */
	private String getAbsBalance(String balance){
		String s = balance.trim();
		if(s.startsWith("-")){
			return s.substring(1);
		}else{
			return s;
		}
	}
	
	/**
	 * Finishes the LoginAuthActivity it was given when any message arrives; the weak reference
	 * lets that activity be collected first, in which case the message does nothing.
	 */
	private static class MyHandler extends Handler {
		private WeakReference<LoginAuthActivity> activity;

		public MyHandler(LoginAuthActivity activity) {
			this.activity = new WeakReference<LoginAuthActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginAuthActivity _this = activity.get();
			if (_this != null) {
				_this.finish();
			}
		}
	}
}
