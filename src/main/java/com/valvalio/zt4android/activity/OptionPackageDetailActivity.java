/*
 * Shows one optional package, passed in as a State under STATE_INFO, and lets the user order or
 * unsubscribe it through the products/changeProduct service. onCreate binds the views, then
 * setData fills the labels, picks which effect-mode radio buttons appear and sets up the order
 * button from the operation type; for JYDJB packages it also asks the server how many times the
 * package was ordered this month. activeMode starts from the State and changes with radio clicks;
 * BtnClick works out the old product id from ResourceWS.oldProductIds and calls optionOrder. Each
 * reply that reaches showOrderDialog ends with the page closing.
 */
package com.valvalio.zt4android.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.State;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import org.json.JSONException;
import org.json.JSONObject;

public class OptionPackageDetailActivity extends CommActivity {
	private State state;
	private RadioButton radioButton1;
	private RadioButton radioButton2;
	private TextView productName;
	private TextView productDesc;
	private TextView orderState;
	private TextView invalTime_tx;
	private TextView invalTime;
	private Button orderBtn;
	private TextView oilProduct;
	private TextView notify_info;
	/**
	 * 生效方式字段
	 */
	private String activeMode;

	/**
	 * Only the two radio buttons get this listener; a click records its effect mode, "0" for
	 * radiobutton1 and "1" for radiobutton2, and leaves that button as the only checked one. rb
	 * would stay null for another view, but none is registered.
	 */
	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			RadioButton rb = null;
			if (v instanceof RadioButton) {
				rb = (RadioButton) v;
			}
			switch (v.getId()) {
			case R.id.radiobutton1:
				activeMode = "0";// 立即生效
				setRadioButton(rb);
				break;
			case R.id.radiobutton2:
				activeMode = "1";// 下月生效
				setRadioButton(rb);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.optional_package_detail);
		// The State must be in the intent; setData reads it with no null check.
		state = (State) getIntent().getSerializableExtra("STATE_INFO");
		initView();
		setData();
	}

	private void initView() {
		productName = (TextView) findViewById(R.id.yw_package_product_name);
		productDesc = (TextView) findViewById(R.id.product_desc_info);
		orderState = (TextView) findViewById(R.id.status_info);
		invalTime_tx = (TextView) findViewById(R.id.invaluedata_time_tx);
		invalTime = (TextView) findViewById(R.id.invaluedata_time);
		radioButton1 = (RadioButton) findViewById(R.id.radiobutton1);
		radioButton1.setOnClickListener(listener);
		radioButton2 = (RadioButton) findViewById(R.id.radiobutton2);
		radioButton2.setOnClickListener(listener);
		orderBtn = (Button) findViewById(R.id.order_btn);
		oilProduct = (TextView) findViewById(R.id.oil_product);
		notify_info = (TextView) findViewById(R.id.notify_info);

	}

	/**
	 * 操作类型，0：不可操作，1：可以订购。2：可以退订 生效方式（0：立即生效， 1：下月生效，2：立即生效或下月生效）
	 */
	private void setData() {
		productName.setText(state.getProductName());
		productDesc.setText(state.getProductDesc());
		String status = state.getProductStatus();
		// Status "0", "1" and "2" pick the label, and "2" also switches the time caption to the
		// disabled-time text; any other status leaves both as laid out.
		if ("0".equals(status)) {
			orderState.setText("未订购");
			invalTime_tx.setText(getString(R.string.invaludate_time));
		} else if ("1".equals(status)) {
			orderState.setText("已订购");
			invalTime_tx.setText(getString(R.string.invaludate_time));
		} else if ("2".equals(status)) {
			orderState.setText("已退订");
			invalTime_tx.setText(getString(R.string.disabled_time));
		}
		// 极限加油包
		if (state.getProductType().equals("JYDJB")) {
			// JYDJB packages hide both radio buttons. Operation type "1" is forced before the
			// button setup below reads it, so these packages always get an enabled order button,
			// whatever the server sent.
			radioButton1.setVisibility(View.GONE);
			radioButton2.setVisibility(View.GONE);
			// 操作类型，0：不可操作，1：可以订购）,2：可以退订
			state.setOperationType("1");
			// Appends to whatever notice text the layout already holds.
			notify_info.setText(notify_info.getText()
					+ "极限加油包支持每月同档位重复订购，每月同档位至多可以订购五次.");
			if ("0".equals(status)) {
				oilProduct.setVisibility(View.VISIBLE);
				oilProduct.setText("立即生效，次月自动失效");
			} else if ("1".equals(status)) {
				oilProduct.setVisibility(View.VISIBLE);
				oilProduct.setText("次月自动失效");
			}
		} else {
			// Other packages show only the radio buttons their State's activeMode allows: "0"
			// shows immediate, "1" shows next month, "2" shows both with immediate checked; any
			// other value leaves the layout untouched.
			oilProduct.setVisibility(View.GONE);
			String mode = state.getActiveMode();
			if ("0".equals(mode)) {
				radioButton1.setVisibility(View.VISIBLE);// 立即生效
				radioButton2.setVisibility(View.GONE);
				radioButton1.setChecked(true);
			} else if ("1".equals(mode)) {
				radioButton1.setVisibility(View.GONE);
				radioButton2.setVisibility(View.VISIBLE);
				radioButton2.setChecked(true);
			} else if ("2".equals(mode)) {
				radioButton1.setVisibility(View.VISIBLE);// 立即生效
				radioButton2.setVisibility(View.VISIBLE);
				radioButton1.setChecked(true);
				radioButton2.setChecked(false);
			}
		}

		String operateType = state.getOperationType();
		// Type "0" keeps the unsubscribe label but disables the button and greys it out so it
		// cannot be pressed.
		if ("0".equals(operateType)) {
			orderBtn.setText("退    订");
			orderBtn.setEnabled(false);
			orderBtn.setClickable(false);
			orderBtn.setTextColor(getResources().getColor(R.color.text_gray));
			orderBtn.setBackgroundResource(R.drawable.login_button_press);
		} else if ("1".equals(operateType)) {
			orderBtn.setClickable(true);
			orderBtn.setText("订    购");
		} else if ("2".equals(operateType)) {
			orderBtn.setClickable(true);
			orderBtn.setText("退    订");
		}
		// 当用户点击了极限加油包，可以请求月累计订购次数接口
		if (state.getProductType().equals("JYDJB")) {
			// Asks for this month's order count for this product. A status of "2" shows the limit
			// dialog only when size is exactly 5, and that dialog closes the page when tapped;
			// other sizes under status "2" show nothing.
			ResourceWS.SelectNum(getContext(), state.getProductId(),
					new BaseResponseHandler(this, null, false) {
						@Override
						public void onSuccess(int statusCode, JSONObject response) {
							super.onSuccess(statusCode, response);
							try {
								if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
									// Example: size 3 gives leftNum = 5 - 3 = 2, shown in an info
									// dialog that leaves the page open.
									int selectNum = response.getInt("size");
									int leftNum = 5 - selectNum;
									// 本月可申请剩余次数等于5减去已订购次数
									CommAlertDialog
											.showInfoDialog(
													OptionPackageDetailActivity.this,
													"尊敬的用户您好，您当月还可以订购"
															+ leftNum
															+ "次"
															+ state.getProductName()
															+ "加油包,同档位加油包产品可订购5次.",
													null, null, null);
								} else if (response.getString("status").equals(
										"2")) {
									int selectNumInfo = response
											.getInt("size");
									if (selectNumInfo == 5) {
										// 表示本月订购的次数已经满了
										showOrderDialog(
												"查询成功！",
												"尊敬的用户您好，您当月订购的"
														+ state.getProductName()
														+ "的数量已超过次数限制，您可以选择其他档位的加油包产品，由此给您带来不便，敬请谅解！");
									}
								}
							} catch (JSONException e) {
								CommToast.showInfo(OptionPackageDetailActivity.this.getContext(),
										getString(R.string.request_faile));
							}
						}

						@Override
						public void onFailure(Throwable e, String error) {
							CommToast.showInfo(OptionPackageDetailActivity.this.getContext(),
									getString(R.string.request_faile));
						}
					});
		}

		// 设置生效方式
		if ("2".equals(state.getActiveMode())) {
			// Mode "2" allows both, so the default is immediate, which matches radiobutton1 being
			// checked above.
			activeMode = "0";// 立即生效
		} else {
			activeMode = state.getActiveMode();// 当生效方式为其中一种时，activeMode直接取该值
		}
		invalTime.setText(state.getActiveTime());
	}

	/**
	 * 取消和订购
	 */
	private void optionOrder(String oldProductId) {
		// Sends the product id, the operation type, the chosen activeMode and oldProductId.
		// Success and status "2" both end in a dialog that closes the page, while parse errors and
		// transport failures only show a toast and leave the page open.
		ResourceWS.submitOptional(getContext(), "products/changeProduct",
				state.getProductId(), state.getOperationType(), activeMode,
				oldProductId, new BaseResponseHandler(this, null, false) {

					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								//1.根据当前订购的产品类型找到MAP中对应的记录
								if(ResourceWS.oldProductIds.get(state.getProductType())!=null&&ResourceWS.oldProductIds.get(state.getProductType()).equals(state.getProductId())){
									showOrderDialog("退订成功！","尊敬的用户，您所办理的"+state.getProductName()+"退订业务，已受理成功！");
								}else{
									showOrderDialog("订单成功！","尊敬的用户，您申请订购的"+state.getProductName()+"受理成功！");
								}
							} else if (response.getString("status").equals("2")) {
								if(ResourceWS.oldProductIds.get(state.getProductType())!=null&&ResourceWS.oldProductIds.get(state.getProductType()).equals(state.getProductId())){
									showOrderDialog("退订失败！","尊敬的用户，您所办理的"+state.getProductName()+"退订业务,受理失败,请稍后再试！");
								}else{
									showOrderDialog("订单失败！","尊敬的用户，您申请订购的"+state.getProductName()+"受理失败,请稍后再试！");
								}
							}
						} catch (JSONException e) {
							CommToast.showInfo(OptionPackageDetailActivity.this.getContext(),
									getString(R.string.request_faile));
						}
					}

					@Override
					public void onFailure(Throwable e, String error) {
						CommToast.showInfo(OptionPackageDetailActivity.this.getContext(),
								getString(R.string.request_faile));
					}
				});
	}

	/**
	 * rb must not be null; both buttons are cleared first so only the clicked one stays checked.
	 */
	private void setRadioButton(RadioButton rb) {
		radioButton1.setChecked(false);
		radioButton2.setChecked(false);
		rb.setChecked(true);
	}

	/**
	 * 展示订购或退订结果的对话框，点击后关闭页面
	 */
	private void showOrderDialog(String title,String info){
		AlertDialog orderDialog = CommAlertDialog.showProductDialog(
				getContext(),title,info , null,
				false, true, new OnDialogClickListener() {
					@Override
					public void onClick(View v) {
						OptionPackageDetailActivity.this.finish();
					}
				});
		// Because it is not cancelable, the back key cannot dismiss it, so the way out is its
		// button, which finishes the activity.
		orderDialog.setCancelable(false);
	}
	/**
	 * Only order_btn is handled; other views do nothing.
	 */
	public void BtnClick(View view) {
		switch (view.getId()) {
		// 点击确定
		case R.id.order_btn:
			//点击确定按钮的时候先判断map中能否取到，当取到的时候和当前的产品id相同的时候不传值，不同时传退订的id
			String oldProductId = ResourceWS.oldProductIds.get(state.getProductType());
			// Example: the map holds "101" for this type, so product "101" sends "" and product
			// "102" sends "101"; with no entry for the type, null is passed on.
			if(oldProductId!=null&&oldProductId.equals(state.getProductId())){
				oldProductId="";
			}

			// 当产品是极限加油包时，invalueType传0
			if ("JYDJB".equals(state.getProductType())) {
				// Set again at submit time because a radio click could have changed activeMode,
				// though the buttons are hidden for this type.
				activeMode = "0";
			}
			// optionOrder reads activeMode when it builds the request, so activeMode must hold its
			// final value by this point.
			optionOrder(oldProductId);
			break;
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
