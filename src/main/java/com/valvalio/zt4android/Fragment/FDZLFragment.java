/*
 * Collects a phone number and ID-card number on the feedback record screen, checks both against
 * patterns, stores them in Agent and asks ResourceWS to verify the user. The click listener
 * validates the input, resets Agent when the pair changes, then calls validateInfo, whose callback
 * saves the returned customer name, address and verify flag, may ask about caller ID, and switches
 * the host activity's tab. onResume refills both fields from Agent, so an entered pair reappears
 * when the screen is shown again. The host activity must be a FeedBackRecordActivity.
 */
package com.valvalio.zt4android.Fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.valvalio.zt4android.activity.FeedBackRecordActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.ClearEditText;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.domain.Operator;
import com.valvalio.zt4android.manager.Agent;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.utils.ViewUtils;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FDZLFragment extends BaseFragment implements FragmentManager.OnBackStackChangedListener{
	private ClearEditText phone_number;
	private ClearEditText card_number;
	private FeedBackRecordActivity mMainActivity;
	private Button nextBtn;
	private String operId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View messageLayout = inflater.inflate(R.layout.fan_dang_zi_liao,
				container, false);
		// The cast throws ClassCastException if any other activity hosts this fragment; operId is
		// read once here and reused for every verification request.
		mMainActivity = (FeedBackRecordActivity) getActivity();
		operId = Operator.getInstance().getOperId();
		return messageLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view) {
		CommNavigation.setLeftBtnVisiable(mMainActivity).setVisibility(View.VISIBLE);
		phone_number = (ClearEditText) view.findViewById(R.id.fd_phone_number);
		card_number = (ClearEditText) view.findViewById(R.id.fd_zjhm_number);
		nextBtn = (Button) view.findViewById(R.id.nextBtn);
		// The listener field is already set here because field initializers run during
		// construction, before any lifecycle callback.
		nextBtn.setOnClickListener(listener);
		ViewUtils.setEditTextFocus(phone_number);
	}

	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The phone must be exactly 11 digits beginning with 170, e.g. 17012345678 passes
			// while 13812345678 fails.
			String phone = phone_number.getText().toString();
			// The card must be 15 digits, 18 digits, or 17 digits followed by a digit or X/x; the
			// certificate type sent is always C.ID_CARD.
			String card   = card_number.getText().toString();
			// Check phone number and id card number is right
			if (!StringB.checkIDnum(phone, "^(170)\\d{8}$")) {
				CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_success_phone), "", true, null);
			} else if (!StringB.checkIDnum(card,
					"^(\\d{15}$|^\\d{18}$|^\\d{17}(\\d|X|x))$")) {
				CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_success_num), "", true, null);
			} else {
				Map<String, String> agentMap = Agent.instance();
				if (agentMap != null) {
					//if the second input differs from the first, clear the former data.
					if (!phone.equals(agentMap.get("phone")) || !card.equals(agentMap.get("number"))) {
						// Clearing drops everything Agent holds, including name, address and vflag
						// from an earlier check, so old customer data is never paired with a new
						// phone or card; an unchanged pair keeps them.
						Agent.clear();
					}
				}
				// Written after any clear, so Agent always ends up holding the pair just
				// submitted.
				Agent.put("phone", phone);
				Agent.put("number", card);
				Agent.put("type", C.ID_CARD);
				
				validateInfo(phone, C.ID_CARD, card);
			}

		}

	};

	/**
	 * Results only affect Agent and the UI: a status of C.WS_RSP_STATUS_SUCCESS moves to the next
	 * tab, "2" shows the server's msg, and any other status does nothing.
	 */
	private void validateInfo(String telPhone, String certType, String certNum) {

		ResourceWS.checkUserInfo(getActivity(), operId, telPhone, certType,
				certNum, new BaseResponseHandler(getActivity(), null, false) {
					public void onSuccess(int statusCode, JSONObject response) {
						try {
							if (response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)) {
								// An absent or empty verifyFlag is stored as C.UN_VERIFY, so later
								// readers of vflag never get an empty value from this path.
								String vflag = response.optString("verifyFlag", "");
								if(vflag == null || "".equals(vflag)) {
									vflag = C.UN_VERIFY;
								}
								Agent.put("name", response.optString("custName", ""));
								Agent.put("address", response.optString("certyAddress", ""));
								Agent.put("vflag", vflag);
								// A missing ifCallerID throws JSONException, which lands in the
								// catch below and skips the tab switch.
								if (!response.getString("ifCallerID").equals(
										"1")) {
									AlertDialog.Builder builder = new AlertDialog.Builder(
											getActivity());
									// The answer is recorded in Agent under isSubsLdxs as "1" for
									// the positive button and "0" for the negative one; closing
									// the dialog any other way leaves it unset.
									builder.setTitle("检测到你没有订购来电显示,是否订购?");
									builder.setPositiveButton("确定",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Agent.put("isSubsLdxs", "1");
												}
											});
									builder.setNegativeButton("取消",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													Agent.put("isSubsLdxs", "0");
												}
											});
									// show() does not block, so the tab switch below runs at once
									// and the answer reaches Agent only after the user taps a
									// button.
									builder.create().show();
								}
								mMainActivity
										.setTabSelection(
												getString(R.string.fan_dang_yong_hu_zj),
												true);
							} else if (response.getString("status").equals("2")) {
								CommAlertDialog.showInfoDialog(getActivity(), response.getString("msg"), null, true, null);
							}
						} catch (JSONException e) {
							// Also covers a missing status field and other malformed responses.
							CommToast.showInfo(getActivity(), getString(R.string.request_faile));
						}
					}

					public void onFailure(Throwable error, String content) {
						CommToast.showInfo(getActivity(), getString(R.string.request_faile));
					}
				});

	}

	@Override
	public void onBackStackChanged() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The static tag tells the host activity this screen is in front; the fields are then
		// refilled from Agent so a pair entered earlier reappears.
		FeedBackRecordActivity.curFragmentTag = getString(R.string.fan_dang_zi_liao);
		//手机号保存
		if(!"".equals(Agent.get("phone"))){
			phone_number.setText(Agent.get("phone"));			
		}else{
			phone_number.setText("");			
		}
		if(!"".equals(Agent.get("number"))){
			card_number.setText(Agent.get("number"));			
		}else{
			card_number.setText("");			
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

}
