/*
 * Page where the user enters a name and address for the ID number already in Agent. The next
 * button validates both, stores them in Agent, and then either asks the server to verify the name
 * against the number or, when "vflag" marks the user as verified, goes straight to the photos
 * page. initView reloads every field from Agent both when the view is created and on each resume,
 * and it also refreshes vFlag, which the next button depends on. The fields are emptied when the
 * page is left through its buttons or after a successful check, but their values stay in Agent and
 * reappear when the user returns.
 */
package com.valvalio.zt4android.Fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.zt4android.activity.FeedBackRecordActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.Agent;
import com.valvalio.zt4android.utils.StringB;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FDUserZJFragment extends BaseFragment{
	
	private FeedBackRecordActivity mMainActivity;
	private TextView phone_num,user_add,user_name,card_num,user_card;
	private Button preBtn;
	private Button nextBtn;
	private String vFlag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View settingLayout = inflater.inflate(R.layout.fan_dang_yong_hu_zheng_jian,container,false);
		
		mMainActivity = (FeedBackRecordActivity) getActivity();
		
		CommNavigation.setLeftBtnVisiable(mMainActivity).setVisibility(View.GONE);
		
		preBtn = (Button) settingLayout.findViewById(R.id.preBtn);
		preBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Emptying the fields on the way back does not lose the data; initView refills
				// them from Agent when the page resumes.
				user_name.setText("");
				user_add.setText("");
				mMainActivity.actionKey(KeyEvent.KEYCODE_BACK);
			}
		});
		nextBtn = (Button) settingLayout.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String userName=user_name.getText().toString().trim();
				String address=user_add.getText().toString().trim();
				// Checks run in order: blank name, then blank address, then name characters. Only
				// the first failure is reported.
				if(StringB.isBlank(userName)){
					CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_user_name_null), "", true, null);
				}else if(StringB.isBlank(address)){
					CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_user_address_null), "", true, null);
				}else if(!checkCustName(userName)){
					CommAlertDialog.showInfoDialog(getActivity(), getString(R.string.fan_dang_user_not_allow), "", true, null);
				}else{
					Agent.put("name", userName);
					Agent.put("address", address);
					// "vflag" equal to "1" skips the server check and locks the name field (see
					// initView). Any other value, including null, verifies first; the fields are
					// cleared only when the page is left, so a refused name stays in view.
					if(!C.HAVE_VERIFIED.equals(vFlag)){
						// Verification sends the stored ID number, the card-type constant and the
						// entered name; VerifyHandler decides whether to move on.
						String certNum = Agent.get("number");
						ResourceWS.verifyCustInfo(getActivity(),certNum,C.ID_CARD,userName,new VerifyHandler());
					}else{
						user_name.setText("");
						user_add.setText("");
						mMainActivity.setTabSelection(getString(R.string.fan_dang_take_photos),true);
					}
				}
			}
		});
		return settingLayout;
	}
	
	/**
	 * The pattern matches any character outside U+4E00 to U+9FA5, so the name passes only if every
	 * character is in that range. For example, "张三" passes, while "张 三" or "Li" fails.
	 */
	private boolean checkCustName(String custName){
		Pattern p = Pattern.compile("[^\u4e00-\u9fa5]");  
        Matcher m = p.matcher(custName);
        return !m.find();
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }
	
	private void initView(View view){
		phone_num = (TextView) view.findViewById(R.id.fd_phone_number);
		phone_num.setText(Agent.get("phone"));
		
		user_card = (TextView) view.findViewById(R.id.fd_zheng_jzl);
		// "type" is taken from the layout's label only once; a value already in Agent is never
		// overwritten.
		if(!Agent.instance().containsKey("type")){
			Agent.put("type",user_card.getText().toString());
		}
		
		card_num = (TextView) view.findViewById(R.id.card_num);
		card_num.setText(Agent.get("number"));
		
		user_name = (TextView) view.findViewById(R.id.user_name);
		// The literal string "null" and the empty string are both treated as no saved value.
		if(!"null".equals(Agent.get("name"))&&!"".equals(Agent.get("name"))){
			user_name.setText(Agent.get("name"));
		}
		
		user_add = (TextView) view.findViewById(R.id.user_add);
		if(!"null".equals(Agent.get("address"))&&!"".equals(Agent.get("address"))){
			user_add.setText(Agent.get("address"));
		}
		
		// Re-read on each initView call, so a change to "vflag" in Agent takes effect when the
		// page resumes.
		vFlag = Agent.get("vflag");
		
		if(C.HAVE_VERIFIED.equals(vFlag)){
			// A verified user cannot edit the name, which keeps it matching the one already
			// checked.
			user_name.setClickable(false);
			user_name.setFocusable(false);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		FeedBackRecordActivity.curFragmentTag = getString(R.string.fan_dang_yong_hu_zj);
		// The fields are reloaded on every resume so values changed in Agent while away are shown;
		// getView is set by now because onCreateView returned a layout.
		initView(getView());
	}
	
	/**
	 * Result of the name check. Success empties the fields and opens the photos page, status "2"
	 * shows the server's message, and any other status leaves the page as it is.
	 */
	private class VerifyHandler extends BaseResponseHandler{

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			try {
				if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){
					user_name.setText("");
					user_add.setText("");
					mMainActivity.setTabSelection(getString(R.string.fan_dang_take_photos),true);
				}else if(response.getString("status").equals("2")) {
					CommAlertDialog.showInfoDialog(getActivity(), response.getString("msg"), null, true, null);
				}
			} catch (JSONException e) {
				CommToast.showInfo(getActivity(),getString(R.string.request_faile));
			}
		}

		@Override
		public void onFailure(Throwable error, String content) {
			CommToast.showInfo(getActivity(),getString(R.string.request_faile));
		}
		
	}
		
}
