/*
 * Lets the user give part of their remaining resources to another phone number, in one screen.
 * onCreate fetches the gift limit and the resource list, then posts a message to a weakly held
 * Handler. The Handler shows a usage hint and builds three resource cells. Tapping a cell opens an
 * amount dialog, and the confirmed amount is written, with its unit appended, into a paired text
 * view. Confirming checks the phone number, reads the three amounts back by stripping the units,
 * and submits them as JSON. Those text views are the only place the chosen amounts are kept, and
 * surpluseResList must be loaded before initView runs.
 */
package com.valvalio.zt4android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.Params;
import com.valvalio.zt4android.domain.ResSurpluse;
import com.valvalio.zt4android.utils.JsonUtils;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资源转赠Activity
 *
 */
public class DonationActivity extends CommActivity {
	private int usedNum;// 已使用的次数
	private int totalNumLimit;// 总限制
	/**
	 * Remaining amounts, names and units of the three giftable cells, copied from surpluseResList
	 * in initView. Each click listener passes its surplus value as the upper bound for the amount
	 * dialog.
	 */
	private int surplus_11, surplus_12, surplus_21;
	private String resName_11, resName_12, resName_21,//
			unit_11, unit_12, unit_21;

	/**
	 * Amount confirmed last in the amount dialog. All three cells share it; it only carries the
	 * value from onLeftClick into the tapped cell's text view, and initView uses it as the
	 * starting amount.
	 */
	private int out = 0;

	/**
	 * The tv_out_* views pair with the cells as follows: tv_out_12 holds the amount for cell 11,
	 * tv_out_21 for cell 12, and tv_out_22 for cell 21. Each holds a number followed by that
	 * cell's unit.
	 */
	private TextView tv_11_top, tv_11_bottom, //
			tv_12_top, tv_12_bottom, //
			tv_21_top, tv_21_bottom, //
			tv_out_num, tv_out_12, tv_out_21, tv_out_22, //
			tv_dona_name_12, tv_dona_name_21, tv_dona_name_22;

	private LinearLayout layout_content, //
			layout_11, layout_12, layout_21, layout_22;

	private ClearEditText ed_phoneNum;
	private Button dona_confirm_btn;

	/**
	 * Keyed by R.id.layout11, R.id.layout12 and R.id.layout21 as returned by getDonaDetails. It
	 * stays null unless the fetch succeeded with uses left.
	 */
	private SparseArray<ResSurpluse> surpluseResList;

	private Animation shakeAnimation;

	private Handler myHandler = new MyHandler(this);

	/**
	 * Holds the activity through a WeakReference, so a queued message does not keep a destroyed
	 * activity alive. If the activity has been collected, the message is dropped.
	 */
	private static class MyHandler extends Handler {

		public MyHandler(DonationActivity activity) {
			this.activity = new WeakReference<DonationActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			DonationActivity _this = activity.get();
			if (_this != null) {
				_this.handleMessage(msg);
			}
		}

		private WeakReference<DonationActivity> activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_donation);
		CommNavigation.setRightGone(this);
		// Views are not filled here; initView runs only after the fetch succeeds and handleMessage
		// receives DonaGetDataSuc.
		getData();
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case C.DonaGetDataSuc:
			// With a limit of 3 and 3 used, the dialog closes the activity and the early return
			// skips initView. surpluseResList was not loaded in that case, so it must not be read.
			if (usedNum >= totalNumLimit) {
				CommAlertDialog.showInfoDialog(DonationActivity.this, //
						getString(R.string.dona_over_step_hint, //
								usedNum + ""), //
						null, //
						false, //
						new OnDialogClickListener() {

							@Override
							public void onClick(View v) {
								finish();
							}
						});
				return;
			}
			CommAlertDialog.showInfoDialog(DonationActivity.this, //
					getString(R.string.dona_use_hint, //
							totalNumLimit + "", //
							usedNum + ""), //
					null, // 取消
					true, //
					null);
			// Runs after the usage hint is shown, so the cells are built behind the dialog.
			initView();
			break;
		}
	}

	// 从网络获得初始数据
	private void getData() {
		// Any status other than success or "2" leaves the screen unchanged.
		ResourceWS.getDonation(this, "resources/resSourcePresentSearch", //
				new BaseResponseHandler(this, R.string.dona_query_loading, false) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);

						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								JSONObject resSource = response.getJSONObject("resSourcePresent");
								// Missing fields default to 0. A limit of 0 with 0 used gives 0 >=
								// 0, so handleMessage takes the limit-reached path.
								totalNumLimit = resSource.optInt("busiLimitPresentTimes", 0);
								usedNum = resSource.optInt("alreadyPresentTimes", 0);
								// The list is loaded only while uses remain; the message is sent
								// either way, and handleMessage shows the limit dialog.
								if (usedNum < totalNumLimit) {
									JSONArray resList = resSource.optJSONArray("resList");
									System.out.println("======DonationActivity" + resList);
									surpluseResList = ResourceWS.getDonaDetails(DonationActivity.this, resList);
								}
								// Posted through the Handler instead of calling initView directly,
								// so handleMessage decides between the limit dialog and building
								// the cells.
								Message msg = new Message();
								msg.what = C.DonaGetDataSuc;
								myHandler.sendMessage(msg);
							} else if (response.getString("status").equals("2")) {
								String msg = "";
								// A missing msg and a JSON null value both show the
								// nothing-to-give message.
								if (response.isNull("msg")) {
									msg = getString(R.string.donation_null);
								} else {
									msg = response.optString("msg", getString(R.string.dona_query_faild));
								}
								CommAlertDialog.showInfoDialog(getContext(), //
										msg, null, //
										false, false, //
										new OnDialogClickListener() {
											@Override
							                public void onClick(View v) {
							                    finish();
							                }
										});
							}

						} catch (Exception e) {
							CommAlertDialog.showInfoDialog(getContext(), //
									getString(R.string.dona_query_faild), null, //
									false, false, //
									new OnDialogClickListener() {
										@Override
										public void onClick(View v) {
											finish();
										}
									});
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommAlertDialog.showInfoDialog(getContext(), //
								getString(R.string.dona_query_faild), null, //
								false, false, //
								new OnDialogClickListener() {
									@Override
									public void onClick(View v) {
										finish();
									}
								});
					}
				});
	}

	private void initView() {
		CommNavigation.setRightVisible(this);
		// One shake animation is shared by the phone field and the amount field in showDialog.
		shakeAnimation = ClearEditText.shakeAnimation(3);

		layout_content = (LinearLayout) findViewById(R.id.dona_content);
		layout_content.setVisibility(View.VISIBLE);
		ed_phoneNum = (ClearEditText) findViewById(R.id.dona_phonenum);
		// The confirm button is the navigation bar's right button, made visible above.
		// updateConfirmAnim toggles its breathing animation.
		dona_confirm_btn = (Button) findViewById(R.id.navi_btn_right);

		// The three resource cells are the inner layout_cell of each included cell. layout_22 is
		// taken whole and serves as the help cell.
		layout_11 = (LinearLayout) findViewById(R.id.dona_cell_11).findViewById(R.id.layout_cell);
		layout_12 = (LinearLayout) findViewById(R.id.dona_cell_12).findViewById(R.id.layout_cell);
		layout_21 = (LinearLayout) findViewById(R.id.dona_cell_21).findViewById(R.id.layout_cell);
		layout_22 = (LinearLayout) findViewById(R.id.dona_cell_22);

		tv_11_top = (TextView) findViewById(R.id.dona_cell_11).findViewById(R.id.text_top);
		tv_11_bottom = (TextView) findViewById(R.id.dona_cell_11).findViewById(R.id.text_bottom);
		tv_12_top = (TextView) findViewById(R.id.dona_cell_12).findViewById(R.id.text_top);
		tv_12_bottom = (TextView) findViewById(R.id.dona_cell_12).findViewById(R.id.text_bottom);
		tv_21_top = (TextView) findViewById(R.id.dona_cell_21).findViewById(R.id.text_top);
		tv_21_bottom = (TextView) findViewById(R.id.dona_cell_21).findViewById(R.id.text_bottom);
		tv_out_num = (TextView) findViewById(R.id.dona_num);
		tv_out_21 = (TextView) findViewById(R.id.dona_21);
		tv_out_12 = (TextView) findViewById(R.id.dona_12);
		tv_out_22 = (TextView) findViewById(R.id.dona_22);
		tv_dona_name_12 = (TextView) findViewById(R.id.dona_name_12);
		tv_dona_name_21 = (TextView) findViewById(R.id.dona_name_21);
		tv_dona_name_22 = (TextView) findViewById(R.id.dona_name_22);
		ViewUtils.addWaterAnim(layout_11, R.anim.conversion_green); // 设置水纹效果
		ViewUtils.addWaterAnim(layout_12, R.anim.conversion_red);
		ViewUtils.addWaterAnim(layout_21, R.anim.conversion_yellow);

		// Must follow the layout lookups above, because getLayout sets params on all four layout
		// fields.
		getLayout(); // 设置显示区域的位置、大小

		// All three keys must be present in surpluseResList; a missing key returns null from get
		// and makes these calls throw.
		resName_11 = surpluseResList.get(R.id.layout11).getResName();
		resName_12 = surpluseResList.get(R.id.layout12).getResName();
		resName_21 = surpluseResList.get(R.id.layout21).getResName();
		surplus_11 = surpluseResList.get(R.id.layout11).getResAllowAmount();
		surplus_12 = surpluseResList.get(R.id.layout12).getResAllowAmount();
		surplus_21 = surpluseResList.get(R.id.layout21).getResAllowAmount();
		unit_11 = surpluseResList.get(R.id.layout11).getResUnitName();
		unit_12 = surpluseResList.get(R.id.layout12).getResUnitName();
		unit_21 = surpluseResList.get(R.id.layout21).getResUnitName();
		
		tv_dona_name_12.setText(getString(R.string.dona_out_sms));
		tv_dona_name_21.setText(getString(R.string.dona_out_voice));
		tv_dona_name_22.setText(getString(R.string.dona_out_gps));
		// On a fresh build out is 0, so each reads "0" plus its unit, which subStr turns back into
		// "0".
		tv_out_12.setText(out + unit_11);
		tv_out_21.setText(out + unit_12);
		tv_out_22.setText(out + unit_21);
		
		tv_11_top.setText(surpluseResList.get(R.id.layout11).getResName());// 设置layout_cell顶部内容
		tv_12_top.setText(surpluseResList.get(R.id.layout12).getResName());
		tv_21_top.setText(surpluseResList.get(R.id.layout21).getResName());
		tv_11_bottom.setText(surplus_11 + unit_11);// 设置layout_cell底部内容
		tv_12_bottom.setText(surplus_12 + unit_12);
		tv_21_bottom.setText(surplus_21 + unit_21);

		// Copies the typed number into tv_out_num, which is the value confirmClick submits, and
		// refreshes the confirm button animation.
		ed_phoneNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				tv_out_num.setText(ed_phoneNum.getText());
				updateConfirmAnim();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Each cell passes its own paired text view, unit and remaining amount, so the dialog caps
		// input at what that cell has left.
		layout_11.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(tv_out_12, unit_11, surplus_11);
			}
		});
		layout_12.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(tv_out_21, unit_12, surplus_12);
			}
		});
		layout_21.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(tv_out_22, unit_21, surplus_21);
			}
		});
		layout_22.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtils.showHelpDialog(DonationActivity.this, //
						getResources().getString(R.string.dona_hint_title), //
						getResources().getString(R.string.dona_hint_content));
			}
		});
	}

	/**
	 * Lays out a two-column grid of square cells with three gaps across. For example, a width of
	 * 1080 and a gap of 34 give (1080 - 102) / 2 = 489 per cell. Left cells get only a left
	 * margin, and right cells get both side margins.
	 */
	private void getLayout() {
		int gap = getResources().getDimensionPixelOffset(R.dimen.gap_17);
		int deviceWidth = ViewUtils.getDeviceWidth(this);
		int width = (deviceWidth - gap * 3) / 2;

		LinearLayout.LayoutParams layoutLeftParams = new LinearLayout.LayoutParams(width, width);
		layoutLeftParams.setMargins(gap, gap, 0, 0);
		LinearLayout.LayoutParams layoutRightParams = new LinearLayout.LayoutParams(width, width);
		layoutRightParams.setMargins(gap, gap, gap, 0);

		layout_11.setLayoutParams(layoutLeftParams);
		layout_12.setLayoutParams(layoutRightParams);
		layout_21.setLayoutParams(layoutLeftParams);
		layout_22.setLayoutParams(layoutRightParams);
	}

	/**
	 * Checks only that the number is non-blank and exactly 11 characters. Either failure shakes
	 * the field, focuses it, shows the same error dialog and returns false.
	 */
	private boolean validate() {
		boolean isValid = false;
		String phoneNum = StringB.NulltoBlank(ed_phoneNum.getText().toString());
		if (StringB.isBlank(phoneNum)) {
			ed_phoneNum.startAnimation(shakeAnimation);
			ed_phoneNum.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(), //
					getString(R.string.rechar_hint_phnum_error), // 内容
					null, // 取消按钮
					true, //
					null); // 事件回调
		} else if (StringB.length(phoneNum) != 11) {
			ed_phoneNum.startAnimation(shakeAnimation);
			ed_phoneNum.requestFocus();
			CommAlertDialog.showInfoDialog(getContext(), //
					getString(R.string.rechar_hint_phnum_error), // 内容
					null, // 取消按钮
					true, //
					null); // 事件回调
		} else {
			isValid = true;
		}
		return isValid;
	}

	public void confirmClick(View v) {
		if (validate()) {
			String phonenum = tv_out_num.getText().toString();
			// A null result means all three amounts are "0", or the JSON conversion failed; both
			// cases show the empty-amount message.
			JSONArray json = java2json();
			if (json != null) {
				submitData(phonenum, json);
			} else { // 三项转赠数量都为零
				CommAlertDialog.showInfoDialog(getContext(), //
						getString(R.string.donation_empty), null, // 取消按钮
						true, null, null);
			}
		}
	}

	/**
	 * Posts the recipient number and the three amounts. On success the screen is rebuilt, and on a
	 * "2" status the server's msg is shown.
	 */
	private void submitData(String phonenum, JSONArray json) { // 提交数据
		ResourceWS.submitDonation(this, "resources/resSourcePresentExecute", //
				phonenum, //
				json, //
				new BaseResponseHandler(this, R.string.dona_commit, false) {
					@Override
					public void onSuccess(int statusCode, JSONObject response) {
						super.onSuccess(statusCode, response);
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								CommAlertDialog.showInfoDialog(DonationActivity.this, //
										getString(R.string.dona_success), //
										null, // 取消按钮
										false, false, //
										new OnDialogClickListener() {
											@Override
											public void onClick(View v) {
												super.onClick(v);
												// Re-running onCreate resets the content view and
												// fetches the data again, so the used count and the
												// remaining amounts are refreshed. out is then
												// cleared for the next selection.
												onCreate(null); // 重新构造
												out = 0; // 数量为零
											}
										});
							} else if (response.getString("status").equals("2")) {
								CommAlertDialog.showInfoDialog(getContext(), //
										response.optString("msg", getString(R.string.dona_query_faild)), null, //
										false, false, //
										null);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						CommAlertDialog.showInfoDialog(getContext(), //
								getString(R.string.dona_failure), //
								null, // 取消按钮
								true, null);
					}
				});
	}

	// 弹出对话框
	private void showDialog(final TextView tv, final String unit, final int max) {

		View dialog_view = LayoutInflater.from(DonationActivity.this).inflate( //
				R.layout.dona_alert_dialog, null);
		TextView tv_unit = (TextView) dialog_view.findViewById(R.id.tv_unit);
		final EditText ed_num = (EditText) dialog_view.findViewById(R.id.ed_out);
		tv_unit.setText(unit);
		ViewUtils.setEditTextFocus(ed_num);
		ed_num.setHint(String.valueOf(max));
		// A current amount of "0" leaves the field empty, so the hint showing max is visible
		// instead.
		if (subStr(tv.getText().toString()).equals("0")) {
			ed_num.setText("");
		} else {
			ed_num.setText(subStr(tv.getText().toString()));
		}
		ed_num.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				ViewUtils.setTVNotStartZero(ed_num);
				String ed_str = ed_num.getText().toString();
				// A blank field counts as 0, which is never over max.
				if (StringB.isBlank(ed_str)) {
					ed_str = "0";
				}
				// A value longer than int range is above any remaining amount, so it counts as
				// over max instead of making parseInt throw inside the watcher.
				int input;
				try {
					input = Integer.parseInt(ed_str);
				} catch (NumberFormatException e) {
					input = Integer.MAX_VALUE;
				}
				// With max 50, typing 75 shakes the field and resets it to "50". That setText
				// fires this watcher again, and 50 is not over 50, so it stops.
				if (input > max) {
					ed_num.startAnimation(shakeAnimation);
					ed_num.setText(String.valueOf(max));
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		CommAlertDialog.showConfirmDialog(this, //
				dialog_view, //
				getResources().getString(R.string.alert_dialog_confirm), //
				getResources().getString(R.string.alert_dialog_cancel), //
				false, //
				new OnDialogClickListener() {
					@Override
					public void onLeftClick(View v) {
						// An empty field confirms as 0. Otherwise the watcher has already kept the
						// value at or below max.
						if (StringB.isBlank(ed_num.getText().toString())) {
							out = 0; // 如果是空
						} else {
							out = Integer.valueOf(ed_num.getText().toString());
						}
						// For example, 20 with unit "条" writes "20条", which subStr later reads
						// back as "20".
						tv.setText(out + unit);
						updateConfirmAnim();
					}
				});
	}

	// 去掉单位，得到纯数字
	private String subStr(String str) {
		int index = 0;
		if (str.indexOf("分钟") != -1) {
			index = str.indexOf("分钟");
		} else if (str.indexOf("M") != -1) {
			index = str.indexOf("M");
		} else if (str.indexOf("条") != -1) {
			index = str.indexOf("条");
		}
		return str.substring(0, index);
	}

	/**
	 * If any amount is non-zero, all three entries are sent, including zero amounts, in the fixed
	 * order cell 11, 12, 21. Each amount is paired with that cell's resType.
	 */
	public JSONArray java2json() { // java对象转成JSON数组
		JSONArray json = null;
		String tv_12 = subStr(tv_out_12.getText().toString());
		String tv_21 = subStr(tv_out_21.getText().toString());
		String tv_22 = subStr(tv_out_22.getText().toString());
		if (!tv_12.equals("0") || !tv_21.equals("0") || !tv_22.equals("0")) {
			ArrayList<Params> paramsList = new ArrayList<Params>();
			Params p = new Params();
			p.setPresentAmount(tv_12);
			p.setResType(surpluseResList.get(R.id.layout11).getResType());
			paramsList.add(p);
			Params p1 = new Params();
			p1.setPresentAmount(tv_21);
			p1.setResType(surpluseResList.get(R.id.layout12).getResType());
			paramsList.add(p1);
			Params p2 = new Params();
			p2.setPresentAmount(tv_22);
			p2.setResType(surpluseResList.get(R.id.layout21).getResType());
			paramsList.add(p2);

			try {
				json = JsonUtils.toJSONArray(paramsList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	/**
	 * The confirm button breathes only when at least one amount is non-zero and a phone number has
	 * been typed; otherwise its animation is cleared. It is called from the phone watcher and
	 * after each amount is confirmed.
	 */
	private void updateConfirmAnim() {
        String tv_12 = subStr(tv_out_12.getText().toString());
        String tv_21 = subStr(tv_out_21.getText().toString());
        String tv_22 = subStr(tv_out_22.getText().toString());
        if ((tv_12.equals("0") && tv_21.equals("0") && tv_22.equals("0")) //
                || StringB.isBlank(ed_phoneNum.getText().toString())) {
            dona_confirm_btn.clearAnimation();
        } else {
            AnimationSet donaConfirmAnim = ViewUtils.getBreathAnim();
            dona_confirm_btn.startAnimation(donaConfirmAnim);
        }
    }
}
