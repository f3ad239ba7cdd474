/*
 * Recharges a phone number by an amount through one of three payment channels: UnionPay, WeChat or
 * Alipay. The user types or picks an amount, where a preset tile fills the field and shows its
 * check mark, and a phone number, which is prefilled from the current user or picked from
 * AddLinkManActivity. Each pay button opens a confirm dialog showing both values, and confirming
 * asks the server to create the order. The rechar_next button gets a UnionPay tn and launches the
 * UnionPay plugin, the WeChat button fills a PayReq and sends it through the registered IWXAPI,
 * and the Alipay button signs an order string and runs PayTask on a worker thread that reports to
 * mHandler. rechar_jine and payId are shared between the dialogs, the server callbacks and
 * onActivityResult, which opens RechargeHintActivity with them.
 */
package com.valvalio.zt4android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.zt4android.activity.alipay.PayResult;
import com.valvalio.zt4android.activity.alipay.SignUtils;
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
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own OnClickListener, so one onClick switch serves the preset tiles, the
 * contact search icon, the UnionPay next button and the Alipay button; the WeChat button gets its
 * own anonymous listener.
 */
public class RechargeActivity extends CommActivity implements OnClickListener{
	private RelativeLayout yuan_10;
	private RelativeLayout yuan_30;
	private RelativeLayout yuan_50;
	private RelativeLayout yuan_100;
	private RelativeLayout yuan_200;
	private RelativeLayout yuan_300;
	private Button btn_rechar_next;
	
	private ClearEditText ed_phoneNum;
	private ClearEditText ed_rechar_jine;
	private TextView tv_dia_rechar_num ;
	private TextView tv_dia_rechar_jine ;
	
    private ImageView search;
	private Animation shakeAnimation;
	/**
	 * Check-mark view ids in the same order as the tiles 10, 30, 50, 100, 200 and 300; onClick
	 * indexes this array 0 to 5, so the order must stay aligned with those cases.
	 */
	private static int[] CHECK_HEADER_IDS = new int[] {
		 R.id.yuan_10_check, R.id.yuan_30_check, R.id.yuan_50_check,
		 R.id.yuan_100_check, R.id.yuan_200_check, R.id.yuan_300_check};
    /**
     * Amount text captured when a confirm dialog opens; the payment callbacks and onActivityResult
     * read it later, so opening another dialog overwrites it.
     */
    private String rechar_jine;
    /**
     * Order id from the UnionPay apply reply, passed on to RechargeHintActivity after the plugin
     * returns.
     */
    private String payId;
	private IWXAPI api;
    
	
	private Button btn_rechar_alipay;
	private Button btn_rechar_weixin;
	/**
	 * One WeChat request object reused across clicks; each successful server reply overwrites all
	 * seven of its fields before sendReq.
	 */
	PayReq request = new PayReq();  
	
	private String appid;
	private String noncestr;
	private String packageValue;
	private String partnerid;
	private String prePayId;
	private String sign;
	private String timestamp;
	
	
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
	
	/**
	 * Return codes of UPPayAssistEx.startPay after which startPay offers to install the plugin.
	 */
	private static final int PLUGIN_NOT_INSTALLED = -1;

	private static final int PLUGIN_NEED_UPGRADE = 2;
	

	
    /**
     * Message code for mHandler whose obj is the raw Alipay result string from the worker thread.
     */
    private static final int SDK_PAY_FLAG = 1;

    private static final int SDK_CHECK_FLAG = 2;
    

	
    /**
     * Built during activity construction on the main thread without an explicit Looper, so
     * handleMessage runs on the main thread, where showing a Toast is allowed.
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case SDK_PAY_FLAG: {
                // Only resultStatus is inspected: 9000 and 8000 each get their own toast, and any
                // other code falls to the third toast.
                PayResult payResult = new PayResult((String) msg.obj);
                String resultStatus = payResult.getResultStatus();
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(RechargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.equals(resultStatus, "8000")){
                	Toast.makeText(RechargeActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(RechargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case SDK_CHECK_FLAG: {
                // Shows whatever the sender put in msg.obj, appended to the label text.
                Toast.makeText(RechargeActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                break;
            }
            default:
                break;
            }
        };
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		
		// Registers with WeChat before initView wires the WeChat button, whose handler later sends
		// through api.
		api = WXAPIFactory.createWXAPI(this, APP_ID,true);
		api.registerApp(APP_ID);
		initView();
	}

	private void initView() {
		ed_phoneNum = (ClearEditText)findViewById(R.id.rechar_phonenum);
		ed_rechar_jine = (ClearEditText)findViewById(R.id.rechar_jine);
		// The watcher is attached here, so every later setText on this field, including those from
		// preset tiles, passes through it.
		ed_rechar_jine.addTextChangedListener(textWatcher);
		ViewUtils.setEditTextFocus(ed_rechar_jine);
		// The stored user phone is held 3DES-encrypted; it is decrypted here only to prefill the
		// recharge target.
		ed_phoneNum.setText(Java3DESUtil.decryptThreeDESECB(UserManager.getInstance().getCurrentUserPhone()));
		btn_rechar_next = (Button)findViewById(R.id.rechar_next);
		btn_rechar_next.setOnClickListener(this);
		btn_rechar_weixin = (Button)findViewById(R.id.rechar_weixin);
		btn_rechar_alipay = (Button)findViewById(R.id.rechar_alipay);
		btn_rechar_alipay.setOnClickListener(this);
		
		btn_rechar_weixin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the rechar_next path, this one does not call validate(); the amount is
				// read exactly as typed.
				rechar_jine = ed_rechar_jine.getText().toString();
				View view_dialog = View.inflate(RechargeActivity.this, R.layout.recharge_alert_dialog, null);
				tv_dia_rechar_num = (TextView) view_dialog.findViewById(R.id.rechar_num_dialog);
				tv_dia_rechar_jine = (TextView) view_dialog.findViewById(R.id.rechar_jine_dialog);
				tv_dia_rechar_num.setText(ed_phoneNum.getText().toString());
				tv_dia_rechar_jine.setText(getString(R.string.rechar_unit, rechar_jine));
				ViewUtils.setEditTextFocus(ed_rechar_jine);
				CommAlertDialog.showConfirmDialog(
						RechargeActivity.this,
						view_dialog,
						getString(R.string.rechar_zhifu),
						getString(R.string.rechar_cancle),
						false,
						new OnDialogClickListener() {

							@Override
							public void onLeftClick(View v) {
								// The number comes from the dialog label, copied from ed_phoneNum
								// when the dialog opened, so edits to the field after that are not
								// used.
								String telPhone = tv_dia_rechar_num.getText().toString();
								ResourceWS.weixinpay(getContext(),
										telPhone,
										rechar_jine, new BaseResponseHandler(
												RechargeActivity.this,
												R.string.loading_text, false) {
											@Override
											public void onSuccess(int statusCode,
													JSONObject response) {
												super.onSuccess(statusCode, response);
												try {
													
													// A success reply carries every WeChat pay
													// parameter; each is copied into the reused PayReq
													// and handed to the WeChat app. Status 2 shows the
													// server's msg, and any other status shows nothing.
													if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
														appid  = response.getString("appid");
														prePayId = response.getString("prepayid");
														sign  = response.getString("sign");
														timestamp  = response.getString("timestamp");
														partnerid = response.getString("partnerid");
														noncestr = response.getString("noncestr");
														packageValue = response.getString("package");
														request.appId = appid;
														request.partnerId = partnerid;
														request.prepayId = prePayId;
														request.packageValue = packageValue;
														request.nonceStr = noncestr;
														request.timeStamp = timestamp;
														request.sign = sign;
														api.sendReq(request);
														
													}else if(response.getString("status").equals("2")){
														CommToast.showInfo(
																RechargeActivity.this,
																response.getString("msg"));
													}
												} catch (JSONException e) {
													// Reached when a reply lacks one of the keys,
													// because getString throws; a generic pay error
													// dialog is shown instead.
													CommAlertDialog.showInfoDialog(RechargeActivity.this.getContext(),
															getString(R.string.pay_request_error),
															null, false, null);
												}
												
											}
										
											@Override
											public void onFailure(Throwable error,
													String content) {
												// Network or server failure: the throwable's text is
												// shown as it is.
												CommAlertDialog.showInfoDialog(RechargeActivity.this.getContext(), ""+error, null, false, null);
											}
										});
							}
						});
			}
		});
		
		search = (ImageView) findViewById(R.id.link_name_search);
		search.setOnClickListener(this);
		
		// Shake played by validate() on the field that failed.
		shakeAnimation = ClearEditText.shakeAnimation(3);
		
		yuan_10 = (RelativeLayout)findViewById(R.id.yuan_10);
		yuan_10.setOnClickListener(this);
		yuan_30 = (RelativeLayout)findViewById(R.id.yuan_30);
		yuan_30.setOnClickListener(this);
		yuan_50 = (RelativeLayout)findViewById(R.id.yuan_50);
		yuan_50.setOnClickListener(this);
		yuan_100 = (RelativeLayout)findViewById(R.id.yuan_100);
		yuan_100.setOnClickListener(this);
		yuan_200 = (RelativeLayout)findViewById(R.id.yuan_200);
		yuan_200.setOnClickListener(this);
		yuan_300 = (RelativeLayout)findViewById(R.id.yuan_300);
		yuan_300.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.link_name_search:
			startLinkManActivity();
			break;
		case R.id.yuan_10:
			// controlHeaderImage sets selected before setText fires the watcher, so
			// afterTextChanged sees the change as coming from a tile; swapping these two lines
			// would run the watcher before the flag is set.
			controlHeaderImage(CHECK_HEADER_IDS[0]);
			ed_rechar_jine.setText("10");
			break;
			
		case R.id.yuan_30:
			controlHeaderImage(CHECK_HEADER_IDS[1]);
			ed_rechar_jine.setText("30");
			break;
		case R.id.yuan_50:
			controlHeaderImage(CHECK_HEADER_IDS[2]);
			ed_rechar_jine.setText("50");
			break;
		case R.id.yuan_100:
			controlHeaderImage(CHECK_HEADER_IDS[3]);
			ed_rechar_jine.setText("100");
			break;
		case R.id.yuan_200:
			controlHeaderImage(CHECK_HEADER_IDS[4]);
			ed_rechar_jine.setText("200");
			break;
		case R.id.yuan_300:
			controlHeaderImage(CHECK_HEADER_IDS[5]);
			ed_rechar_jine.setText("300");
			break;
			
		case R.id.rechar_next:
			// Only this path runs validate(), which requires a non-blank 11-character phone and a
			// non-blank amount before the dialog appears.
			if (validate()) {
				rechar_jine = ed_rechar_jine.getText().toString();
				View view_dialog = View.inflate(this, R.layout.recharge_alert_dialog, null);
				tv_dia_rechar_num = (TextView) view_dialog.findViewById(R.id.rechar_num_dialog);
				tv_dia_rechar_jine = (TextView) view_dialog.findViewById(R.id.rechar_jine_dialog);
				tv_dia_rechar_num.setText(ed_phoneNum.getText().toString());
				tv_dia_rechar_jine.setText(getString(R.string.rechar_unit, rechar_jine));
				ViewUtils.setEditTextFocus(ed_rechar_jine);
				CommAlertDialog.showConfirmDialog(
						this,
						view_dialog,
						getString(R.string.rechar_zhifu),
						getString(R.string.rechar_cancle),
						false,
						new OnDialogClickListener() {

							@Override
							public void onLeftClick(View v) {
								String telPhone = tv_dia_rechar_num.getText().toString();
								// Confirming creates the UnionPay order; the payment outcome
								// arrives later in onActivityResult.
								loadFlowNumber(rechar_jine, telPhone);
							
							}
						});

			}
			
			break;
	
		case R.id.rechar_alipay:
			RechargeAlipay();
			break;
		default:
			break;
		}
	}
	/**
	 * Shows the one check mark whose id equals showId and hides the other five; selected=true
	 * tells the text watcher that the next text change comes from a tile.
	 */
	private void controlHeaderImage(int showId) {
		selected = true;
		for (int id : CHECK_HEADER_IDS) {
			if (showId == id) {
				findViewById(showId).setVisibility(View.VISIBLE);
				continue;
			}
			findViewById(id).setVisibility(View.GONE);
		}
	}
	
	/**
	 * Hides all six check marks; the watcher calls this when the amount is cleared or edited by
	 * hand.
	 */
	private void setControlHeaderImageGone() {
		for (int id : CHECK_HEADER_IDS) {
			findViewById(id).setVisibility(View.GONE);
		}
	}

	private void startLinkManActivity() {
		Intent intent = new Intent(this,AddLinkManActivity.class);
		// Request code 100; onActivityResult recognises the reply by result code 170, not by this
		// request code.
		this.startActivityForResult(intent, 100);
	}
	
	private void loadFlowNumber(String jine, String telPhone) {
		
		// Posts amount and phone to pay/payApply. A success reply becomes a PayFee, whose payId is
		// kept for the result screen and whose tn starts the plugin. Status 2 shows the server's
		// msg.
		ResourceWS.getFlowNum(getApplicationContext(), "pay/payApply",jine,telPhone,new BaseResponseHandler(RechargeActivity.this, null, false){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				super.onSuccess(statusCode, response);
				try {
					if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
						PayFee payFee = (PayFee) ResourceWS.getDetail(PayFee.class,response);
						payId = payFee.getPayId();
						startPay(payFee.getTn());
					}else if(response.getString("status").equals("2")){
						CommToast.showInfo(RechargeActivity.this, response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommAlertDialog.showInfoDialog(RechargeActivity.this.getContext(),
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
				// Dismisses the loading indicator after both success and failure.
				CommLoading.dismiss();
			}
		});
	}
	private void startPay(String tn){
		// ret is checked only against the not-installed and needs-upgrade codes; on either, the
		// user is asked whether to install the plugin.
		int ret = UPPayAssistEx.startPay(this, null, null, tn, C.MODE);
		
        if (ret == PLUGIN_NEED_UPGRADE || ret == PLUGIN_NOT_INSTALLED) {
        	CommAlertDialog.showConfirmDialog(
					RechargeActivity.this,
					getString(R.string.rechar_UPPlay),
					getString(R.string.rechar_confirm),
					getString(R.string.alert_dialog_cancel),
					true,
					new OnDialogClickListener() {

						@Override
						public void onLeftClick(View v) {
							// If the install cannot start, a toast says so; the payment is not
							// started again here.
							boolean install = UPPayAssistEx.installUPPayPlugin(RechargeActivity.this);
				            if (!install) {
								CommToast.showInfo(RechargeActivity.this,getString(R.string.rechar_install_fail));
				            }
						}
					});
        }
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 170 is the contact picker's reply; spaces are stripped so a number written
		// in space-separated groups becomes one 11-character string, as validate() expects.
		if(resultCode == 170){
			final String phone = data.getExtras().getString("phone").replaceAll(" ", "");
			ed_phoneNum.setText(phone.trim());
		}else if(resultCode == Activity.RESULT_OK && data != null) {
			String msg = "";
			boolean isFinish = false;
			// pay_result is compared with success, fail and cancel, ignoring case; any other value
			// leaves msg empty and isFinish false.
			String str = data.getExtras().getString("pay_result");
			if(str.equalsIgnoreCase("success")) {
				msg = getString(R.string.rechar_sucesses);
				isFinish = true;
			}else if(str.equalsIgnoreCase("fail")) {
				msg = getString(R.string.rechar_fail);
				isFinish = false;
			}else if(str.equalsIgnoreCase("cancel")){
				msg = getString(R.string.rechar_user_cancle);
				isFinish = false;
			}
			// The hint screen always gets msg, payId and the current time, but the amount only on
			// success. Only on success is this screen finished, so after a failure or cancel the
			// user comes back here to try again.
			Intent intent = new Intent();
			if (isFinish) {
				intent.putExtra("jine", rechar_jine);
			}
			intent.putExtra("msg", msg);
			intent.putExtra("payId", payId);
			intent.putExtra("date", DateUtils.getDataStr("HH:mm yyyy-MM-dd"));
			intent.setClass(this, RechargeHintActivity.class);
			startActivity(intent);
			if (isFinish) {
				finish();
			}
			
		}
	}
	private boolean validate() {
		// NulltoBlank is applied to both fields before the blank and length checks.
		String phoneNum = StringB.NulltoBlank(ed_phoneNum.getText().toString());
		String recharNum = StringB.NulltoBlank(ed_rechar_jine.getText().toString());
		if( StringB.isBlank(phoneNum)){
			ed_phoneNum.startAnimation(shakeAnimation);
			ed_phoneNum.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(), getString(R.string.rechar_hint_phnum_empty), null, false, null);
			return false;
		}
		// A non-blank number that is not exactly 11 characters gets the same message as an empty
		// one; for example, 10 digits fails here.
		if(StringB.length(phoneNum) != 11){
			ed_phoneNum.startAnimation(shakeAnimation);
			ed_phoneNum.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(), getString(R.string.rechar_hint_phnum_empty), null, false, null);
			return false;
		}
		if( StringB.isBlank(recharNum)){
			ed_rechar_jine.startAnimation(shakeAnimation);
			ed_rechar_jine.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(), getString(R.string.rechar_hint_num_empty), null, false, null);
			return false;
		}
		
		return true;
		
		
	}
	
    /**
     * Alipay path: the same confirm dialog as the other buttons, after which the server returns
     * the order fields and a signing key, and the order string is built and signed on the device.
     */
    private void RechargeAlipay() {
        
        rechar_jine = ed_rechar_jine.getText().toString();
		View view_dialog = View.inflate(RechargeActivity.this, R.layout.recharge_alert_dialog, null);
		tv_dia_rechar_num = (TextView) view_dialog.findViewById(R.id.rechar_num_dialog);
		tv_dia_rechar_jine = (TextView) view_dialog.findViewById(R.id.rechar_jine_dialog);
		tv_dia_rechar_num.setText(ed_phoneNum.getText().toString());
		tv_dia_rechar_jine.setText(getString(R.string.rechar_unit, rechar_jine));
		ViewUtils.setEditTextFocus(ed_rechar_jine);
		CommAlertDialog.showConfirmDialog(
				RechargeActivity.this,
				view_dialog,
				getString(R.string.rechar_zhifu),
				getString(R.string.rechar_cancle),
				false,
				new OnDialogClickListener() {
					@Override
					public void onLeftClick(View v) {
						
						String telPhone = tv_dia_rechar_num.getText().toString();
						ResourceWS.alipay(getContext(),
								telPhone,
								rechar_jine, new BaseResponseHandler(
										RechargeActivity.this,
										R.string.loading_text, false) {
									@Override
									public void onSuccess(int statusCode,
											JSONObject response) {
										super.onSuccess(statusCode, response);
										try {
											if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){

												String partner = response.getString("partnerId");
												String seller = response.getString("sellerId");
												String total_fee = response.getString("payAmount");
												String out_trade_no = response.getString("applyId");
												String subject = response.getString("productName");
												String body = response.getString("productDescription");

												String rsaPrivate = response.getString("privatePay");

												
												
												
												// Each parameter is written as key="value" and
												// joined with &; for example, partner P and seller S
												// give partner="P"&seller_id="S". The signature
												// below is computed over exactly this text, so any
												// change to fields or order changes what is signed.
												String orderInfo = "partner=" + "\"" + partner + "\"";
												orderInfo += "&seller_id=" + "\"" + seller + "\"";
												orderInfo += "&out_trade_no=" + "\""+ out_trade_no + "\"";
												orderInfo += "&subject=" + "\"" + subject + "\"";
												orderInfo += "&body=" + "\"" +body + "\"";
												orderInfo += "&total_fee=" + "\"" +total_fee + "\"";

												 // The notify URL also comes from the server reply;
												 // service, payment_type, _input_charset and it_b_pay
												 // are fixed values appended after it.
												 orderInfo += "&notify_url=" + "\"" + response.getString("notifyUrlToCenter") + "\"";


												 orderInfo += "&service=\"mobile.securitypay.pay\"";


												orderInfo += "&payment_type=\"1\"";


												orderInfo += "&_input_charset=\"utf-8\"";

												

												orderInfo += "&it_b_pay=\"30m\"";
												
												
												// orderInfo is signed with the key from the reply,
												// and the signature is URL-encoded before it is
												// embedded; if UTF-8 were rejected the raw signature
												// would be kept.
												String sign = SignUtils.sign(orderInfo, rsaPrivate);
												try {
												sign = URLEncoder.encode(sign, "UTF-8");
												} catch (UnsupportedEncodingException e) {
												 e.printStackTrace();
												}
												
												// The final string is orderInfo followed by
												// &sign="X"&sign_type="RSA", where X is the encoded
												// signature.
												final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + getSignType();
												// PayTask.pay blocks, so it runs off the UI thread and reports back via mHandler
												Runnable payRunnable = new Runnable() {
														  	  @Override
															  public void run() {
																	  PayTask alipay = new PayTask(RechargeActivity.this);
																	  String result = alipay.pay(payInfo);
																	  Message msg = new Message();
																	  msg.what = SDK_PAY_FLAG;
																	  msg.obj = result;
																	  mHandler.sendMessage(msg);
															  										}
															  									};
												Thread payThread = new Thread(payRunnable);
												payThread.start();
                                                
												
												
												
 
											}else if(response.getString("status").equals("2")){
												CommToast.showInfo(
														RechargeActivity.this,
														response.getString("msg"));
											}
										} catch (Exception e) {
											// Any exception here, a missing JSON key included,
											// ends in the generic pay error dialog.
											CommAlertDialog.showInfoDialog(RechargeActivity.this.getContext(),
													getString(R.string.pay_request_error),
													null, false, null);
										}
									}
								
									@Override
									public void onFailure(Throwable error,
											String content) {
										CommAlertDialog.showInfoDialog(RechargeActivity.this.getContext(), ""+error, null, false, null);
									}
								});
					}
				});
		

    	

	}
    
    
    
    
	
	
    /**
     * Text passed to the last beforeTextChanged and onTextChanged calls, compared in
     * afterTextChanged.
     */
    CharSequence beforeText,currentText;
	// Caps the amount at 1000 and clears the preset selection when the amount is edited by hand
	TextWatcher  textWatcher=new TextWatcher()
    {
          
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count)
        {
            currentText=s;
            ViewUtils.setTVNotStartZero(ed_rechar_jine);
        }
          
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after)
        {
            beforeText=s;
        }
          
        @Override
        public void afterTextChanged(Editable s)
        {
			// Non-blank text is capped at 1000: typing 1500 is replaced by 1000, that setText
			// enters the watcher again, and 1000 is not above the cap, so it stops there. Blank
			// text hides every check mark.
			if (!StringB.isBlank(currentText.toString())) {
				if (StringB.length(currentText.toString()) >= 4
						&& Integer.parseInt(currentText.toString()) > 1000) {
					ed_rechar_jine.setText("1000");
				}
				// When both texts are equal and the change did not come from a tile, the check
				// marks are hidden; selected is then cleared, so only the one change right after a
				// tile click is exempt.
				if (beforeText.toString().equals(currentText.toString()) && !selected) {
					setControlHeaderImageGone();
				}
				selected = false;
			}else{
				setControlHeaderImageGone();
			}
        }
    };
    
    /**
     * Set by controlHeaderImage and cleared by afterTextChanged after each non-blank change.
     */
    private boolean selected = false;
    
    
    
    /**
     * Suffix naming the signature algorithm, appended after sign in the Alipay payInfo.
     */
    public String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}


    
    
    
    
}
