/*
 * Lets the user top up a phone number with a recharge card. The user enters or picks a number,
 * types the card number and password, and chooses an amount, either by typing it (capped at 1000
 * by a text watcher) or by tapping one of four preset tiles that also show a check mark. The next
 * button runs validate and then shows a confirm dialog. That dialog's left button first requests a
 * pay id through loadFlowNumber and then submits the card through ResourceWS.paycard. The fields
 * rechar_jine and payId carry the chosen amount and the server-issued id into onActivityResult,
 * which also takes contacts picked on the contact screen and forwards a pay result to
 * RechargeHintActivity.
 */
package com.valvalio.zt4android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.zt4android.activity.alipay.PayResult;
import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommLoading;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.PayFee;
import com.valvalio.zt4android.manager.UserManager;
import com.valvalio.zt4android.utils.DateUtils;
import com.valvalio.zt4android.utils.Java3DESUtil;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCardActivity extends CommActivity implements View.OnClickListener {
	/**
	 * Pay id returned by the pay/payApply request in loadFlowNumber and passed to the result
	 * screen in onActivityResult; it stays null if that request has not succeeded.
	 */
	private String payId;
	/**
	 * Message codes read by mHandler: SDK_PAY_FLAG carries a pay result string, and SDK_CHECK_FLAG
	 * carries a check result that is shown as it is.
	 */
	private final static int SDK_PAY_FLAG = 1;
	private final static int SDK_CHECK_FLAG = 2;
	private final static int PLUGIN_NOT_INSTALLED = -1;
	private final static int PLUGIN_NEED_UPGRADE = 2;

	private Animation shakeAnimation; // 动画
	private ClearEditText ed_phoneNum; // 手机号码
	private ClearEditText ed_paycard_num; // 充值卡号
	private ClearEditText ed_paycard_pwd; // 充值密码
	private Button paycard_next; // 充值选择支付方式按钮
	private ClearEditText ed_rechar_jine; // 充值金额
	private RelativeLayout yuan_20; // 20元
	private RelativeLayout yuan_30; // 30元
	private RelativeLayout yuan_50; // 50元
	private RelativeLayout yuan_100; // 100元
	/**
	 * Amount captured when the confirm dialog opens; the confirm click and onActivityResult reuse
	 * this value rather than reading the field again.
	 */
	private String rechar_jine; // 充值金额
	// 确认支付弹出框
	private TextView tv_dia_rechar_num;
	private TextView tv_dia_rechar_jine;
	/**
	 * Check-mark view ids in the same order as the 20, 30, 50 and 100 tiles; onClick picks entries
	 * by index 0 to 3.
	 */
	private static int[] CHECK_HEADER_IDS = { R.id.yuan_20_check, R.id.yuan_30_check,
			R.id.yuan_50_check, R.id.yuan_100_check };// 对勾ID列表
	private ImageView search;// 文本搜索
	
	/**
	 * Keeps the amount field in range and decides whether the preset check mark survives a text
	 * change.
	 */
	TextWatcher textWatcher=new TextWatcher() {
		CharSequence currentText;
		CharSequence beforeText;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			currentText=s;
			ViewUtils.setTVNotStartZero(ed_rechar_jine);
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			beforeText=s;
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			if(!StringB.isBlank(currentText.toString())){
				
				// Values of four or more digits above 1000 are replaced by 1000, so typing 1500
				// gives 1000; the setText runs this watcher again, and that run stops because 1000
				// is not above 1000.
				if(StringB.length(currentText.toString())>=4 ){
					if(Integer.parseInt(currentText.toString())>1000){
						ed_rechar_jine.setText("1000");
					}
				}
				
				// When the text compares equal before and after the change, the check marks are
				// hidden, unless a preset tap set selected just before its setText.
				if(beforeText.toString().equals(currentText.toString())){
					if(selected){
						
					}else{
						setControlHeaderImageGone();
					}
					
				}
				// Cleared after every non-blank change, so the flag shields only the one change
				// that directly follows a preset tap.
				selected=false;
			}else{
				// An empty amount field never keeps a check mark.
				setControlHeaderImageGone();
			}
		}
	};
	/**
	 * Set by controlHeaderImage and consumed by the text watcher.
	 */
	private boolean selected=false;
	/**
	 * Turns a pay result posted with SDK_PAY_FLAG into a toast: status 9000 gives the success
	 * text, 8000 the pending-confirmation text, and any other status the failure text.
	 */
	private Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case SDK_PAY_FLAG:
				PayResult payResult=new PayResult((String)msg.obj);
				
				String resultStatus=payResult.getResultStatus();
				if(TextUtils.equals(resultStatus, "9000")){
					Toast.makeText(PayCardActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				}else{
					if(TextUtils.equals(resultStatus, "8000")){
						Toast.makeText(PayCardActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(PayCardActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case SDK_CHECK_FLAG:
				Toast.makeText(PayCardActivity.this, "检查结果为："+msg.obj, Toast.LENGTH_SHORT).show();
				break;
				default:break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paycard_activity);
		initView();
	}

	private void initView() {
		ed_phoneNum = (ClearEditText) findViewById(R.id.pay_phonenum); // 电话号码
		ed_paycard_num = (ClearEditText) findViewById(R.id.paycard_nums); // 充值卡号
		ed_paycard_pwd = (ClearEditText) findViewById(R.id.paycard_pwds); // 充值密码
		ed_rechar_jine = (ClearEditText) findViewById(R.id.pay_rechar_jines); // 充值金额
		// The watcher is attached before any preset tap can set text, so every later change goes
		// through the 1000 cap.
		ed_rechar_jine.addTextChangedListener(textWatcher);
		ViewUtils.setEditTextFocus(ed_rechar_jine);
		// 带入当前用户号码
		ed_phoneNum.setText(Java3DESUtil.decryptThreeDESECB(UserManager.getInstance()
				.getCurrentUserPhone()));
		
		paycard_next = (Button) findViewById(R.id.paycard_next); // 充值,选择支付方式按钮
		paycard_next.setOnClickListener(this);
		search = (ImageView) findViewById(R.id.link_name_search);   //联系人搜索按钮
		search.setOnClickListener(this);

		// One shared shake animation, played by validate on whichever field fails.
		shakeAnimation = ClearEditText.shakeAnimation(3);
		yuan_20 = (RelativeLayout) findViewById(R.id.yuan_20); // 20元
		yuan_20.setOnClickListener(this);
		yuan_30 = (RelativeLayout) findViewById(R.id.yuan_30); // 30元
		yuan_30.setOnClickListener(this);
		yuan_50 = (RelativeLayout) findViewById(R.id.yuan_50); // 50元
		yuan_50.setOnClickListener(this);
		yuan_100 = (RelativeLayout) findViewById(R.id.yuan_100); // 100元
		yuan_100.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link_name_search:
			startLinkManActivity();
			break;
		case R.id.yuan_20: //点击20元按钮
			// controlHeaderImage must run before setText, because it sets selected, which the
			// watcher reads when setText fires it.
			controlHeaderImage(CHECK_HEADER_IDS[0]);
			ed_rechar_jine.setText("20");
			break;
			
			case R.id.yuan_30: //点击30元按钮
				controlHeaderImage(CHECK_HEADER_IDS[1]);
				ed_rechar_jine.setText("30");
				break;
				
			case R.id.yuan_50: //点击50元按钮
				controlHeaderImage(CHECK_HEADER_IDS[2]);
				ed_rechar_jine.setText("50");
				break;
				
			case R.id.yuan_100: //点击100元按钮
				controlHeaderImage(CHECK_HEADER_IDS[3]);
				ed_rechar_jine.setText("100");
				break;
				
			case R.id.paycard_next:
				if (validate()) {// 验证充值金额
					// The amount is read only after validate has passed, so it is non-blank here.
					rechar_jine = ed_rechar_jine.getText().toString();

					View view_dialog = View.inflate(this, R.layout.recharge_alert_dialog, null);
					tv_dia_rechar_num = (TextView) view_dialog.findViewById(R.id.rechar_num_dialog);
					tv_dia_rechar_jine = (TextView) view_dialog.findViewById(R.id.rechar_jine_dialog);
					// The dialog shows the phone field's text, and the confirm click later reads
					// the number back from this dialog view.
					tv_dia_rechar_num.setText(ed_phoneNum.getText().toString());
					tv_dia_rechar_jine.setText(getString(R.string.rechar_unit, rechar_jine));
					ViewUtils.setEditTextFocus(ed_rechar_jine);
					CommAlertDialog.showConfirmDialog(this, view_dialog, getString(R.string.rechar_zhifu),
							getString(R.string.rechar_cancle), false, new OnDialogClickListener() {
					@Override
					public void onLeftClick(View v) {
					// Sends two requests in turn: loadFlowNumber asks for a pay id, then paycard
					// submits the number, amount, card number and password; both use the amount
					// captured when the dialog opened.
					final String telPhone = tv_dia_rechar_num.getText().toString();
					String paycard_num= ed_paycard_num.getText().toString();
					String paycard_pwd=ed_paycard_pwd.getText().toString();
					loadFlowNumber(rechar_jine, telPhone);

					ResourceWS.paycard(PayCardActivity.this.getContext(), telPhone, rechar_jine,paycard_num,paycard_pwd, new BaseResponseHandler(
							PayCardActivity.this, R.string.loading_text,false) {

						@Override
						public void onSuccess(int statusCode,
								JSONObject response) {
							super.onSuccess(statusCode, response);
							try {
								// A success status shows the server msg in a dialog, status 2
								// shows it as a toast, and any other status shows nothing; a
								// missing key lands in the catch and shows the generic failure
								// text.
								if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
									CommAlertDialog.showInfoDialog(PayCardActivity.this.getContext(),
											response.getString("msg"), null, false, null);
								} else if (response.getString("status").equals("2")) {
									CommToast.showInfo(PayCardActivity.this,response.getString("msg"));
								}
							} catch (JSONException e) {
								CommAlertDialog.showInfoDialog(PayCardActivity.this.getContext(),
										getString(R.string.rechar_fail), null, false, null);
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							// A transport failure shows the error's string form in a dialog.
							CommAlertDialog.showInfoDialog(PayCardActivity.this.getContext(), error
									+ "", null, false, null);
						}
						
					});
						}

					});
				}
			break;
		}
	}

	/**
	 * 控制勾选图标
	 * 
	 * @param showId
	 */
	 private void controlHeaderImage(int showId) {
		// Set before toggling, so the watcher run caused by the caller's setText keeps the mark.
		selected=true;
		// Shows the one id equal to showId and hides the other three; an id not in the list hides
		// all four.
		for (int ID : CHECK_HEADER_IDS) {
			if (showId == ID) {
				findViewById(showId).setVisibility(View.VISIBLE);
			} else {
				findViewById(ID).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 藏起勾选图标
	 */
	private void setControlHeaderImageGone() {
		for (int ID : CHECK_HEADER_IDS) {
			findViewById(ID).setVisibility(View.GONE);
		}
	}

	/**
	 * 跳转到联系人选择界面
	 */
	private void startLinkManActivity() {
		Intent intent = new Intent(this, AddLinkManActivity.class);
		// Request code 100 is not checked on return; onActivityResult recognises a picked contact
		// by resultCode 170 only.
		startActivityForResult(intent, 100);
	}

	private void loadFlowNumber(String jine, String telPhone) {
		// Requests a pay id for the amount and number from pay/payApply. On success the PayFee
		// detail's id is stored in payId, status 2 shows the server msg, and a JSON error shows
		// the pay-request error dialog.
		ResourceWS.getFlowNum(getApplicationContext(), "pay/payApply", jine,
				telPhone, new BaseResponseHandler(PayCardActivity.this, null,
						false) {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								PayFee payFee = (PayFee) ResourceWS.getDetail(
										PayFee.class, response);
								payId = payFee.getPayId();

							} else if (response.getString("status")
									.equals("2")) {
								CommToast.showInfo(PayCardActivity.this,
										response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							CommAlertDialog.showInfoDialog(PayCardActivity.this.getContext(),
									getString(R.string.pay_request_error), null, false, null);
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Dismisses the shared loading indicator whether the request succeeded or
						// failed.
						CommLoading.dismiss();
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picked contact's phone has all spaces removed before it fills the phone field, so "123
		// 4567 8901" becomes "12345678901".
		if (resultCode == 170) {
			String phone = data.getExtras().getString("phone")
					.replaceAll(" ", "");
			ed_phoneNum.setText(phone.trim());
		} else if(resultCode == RESULT_OK && data != null){
			String msg = "";
			boolean isFinish = false;
			// 根据支付结果设置提示信息
			String str = data.getExtras().getString("pay_result");
			if (str.equalsIgnoreCase("success")) {
				msg = getString(R.string.rechar_sucesses);
				isFinish = true;
			} else if (str.equalsIgnoreCase("fail")) {
				msg = getString(R.string.rechar_fail);
				isFinish = false;
			} else if (str.equalsIgnoreCase("cancel")) {
				msg = getString(R.string.rechar_user_cancle);
				isFinish = false;
			}
			Intent intent = new Intent();
			// The amount is sent only on success, and only then does this screen finish; otherwise
			// it stays in the back stack behind RechargeHintActivity.
			if (isFinish) {
				intent.putExtra("jine", rechar_jine);
			}
			intent.putExtra("msg", msg);
			intent.putExtra("payId", payId);
			// Timestamp formatted as HH:mm yyyy-MM-dd for the result screen.
			intent.putExtra("date", DateUtils.getDataStr("HH:mm yyyy-MM-dd"));
			intent.setClass(this, RechargeHintActivity.class);
			startActivity(intent);
			if (isFinish) {
				finish();
			}
		}
	}
	

	/**
	 * Checks fields in order and stops at the first failure, which shakes that field, focuses it
	 * and shows a dialog: blank phone, then phone not 11 characters long, then blank amount.
	 * Returns true only when all three checks pass.
	 */
	private boolean validate() {
		boolean isValid = false;
		String phoneNum = StringB.NulltoBlank(ed_phoneNum.getText().toString());
		String recharNum = StringB.NulltoBlank(ed_rechar_jine.getText()
				.toString());

		if (StringB.isBlank(phoneNum)) { // 验证电话号码，如果为空则提醒用户输入电话号码
			ed_phoneNum.startAnimation(shakeAnimation);
			ed_phoneNum.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.rechar_hint_phnum_empty), null, false,
					null);
		} else if (StringB.length(phoneNum) != 11) {
			// A wrong length reuses the empty-phone message, so a 10-digit entry fails here with
			// the same dialog as a blank one.
			ed_phoneNum.startAnimation(shakeAnimation);
			ed_phoneNum.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.rechar_hint_phnum_empty), null, false,
					null);
		} else if (StringB.isBlank(recharNum)) {
			ed_rechar_jine.startAnimation(shakeAnimation);
			ed_rechar_jine.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(),
					getString(R.string.rechar_hint_num_empty), // 充值金额为空时弹出框
					null, false, null);
		} else {
			isValid = true;
		}
		return isValid;
	}
}
