/*
 * Final page of the flow: shows the user data collected in Agent, sends it with one request, and
 * switches between a submit panel, a success panel and a failure panel depending on the reply. A
 * success message is kept in Agent under "success", so reopening this page before the flow is
 * reset goes straight to the success panel through setVisable. Confirming on the success panel
 * clears Agent and History and returns to the first tab, which starts the flow over.
 */
package com.valvalio.zt4android.Fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valvalio.zt4android.activity.FeedBackRecordActivity;
import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommNavigation;
import com.valvalio.zt4android.common.CommToast;
import com.valvalio.zt4android.constant.C;
import com.valvalio.zt4android.manager.Agent;
import com.valvalio.zt4android.utils.History;
import com.valvalio.zt4android.webservice.BaseResponseHandler;
import com.valvalio.zt4android.webservice.ResourceWS;

import org.json.JSONException;
import org.json.JSONObject;

public class FDSubmitFragment extends BaseFragment{

	private FeedBackRecordActivity mMainActivity;
	private TextView phone_num,card_type,card_num,user_name,user_add,failReason,success;
	private Button preBtn,makeSureBtn;
    private Button sureBtn;
	private LinearLayout submitContent,successContent,failContent;
	/**
	 * Shared by the back, submit and confirm buttons; the clicked view's id picks the action.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()){
				case R.id.preBtn:
					((FeedBackRecordActivity)getActivity()).actionKey(KeyEvent.KEYCODE_BACK);
					break;
				case R.id.sureBtn:
					submitUserInfo();
					break;
				case R.id.makeSureBtn:
					// The data is cleared before switching tabs so the first page opens empty.
					Agent.clear();
					History.getInstance().clear();
					FeedBackRecordActivity backActivity = (FeedBackRecordActivity)getActivity();
					backActivity.setTabSelection(getString(R.string.fan_dang_zi_liao),true);
					break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View contactsLayout = inflater.inflate(R.layout.fan_dang_submint,container,false);
		mMainActivity = (FeedBackRecordActivity) getActivity();
		return contactsLayout;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	private void initView(View view){
		CommNavigation.setLeftBtnVisiable(mMainActivity).setVisibility(View.GONE);
		phone_num = (TextView) view.findViewById(R.id.text_02);
		// Unlike the photos page, these fields are set whether or not Agent has a value.
		phone_num.setText(Agent.get("phone"));
		card_type = (TextView) view.findViewById(R.id.text_04);
		card_num = (TextView) view.findViewById(R.id.text_06);
		card_num.setText(Agent.get("number"));
		user_name = (TextView) view.findViewById(R.id.text_08);
		user_name.setText(Agent.get("name"));
		user_add = (TextView) view.findViewById(R.id.text_10);
		user_add.setText(Agent.get("address"));
		submitContent = (LinearLayout)view.findViewById(R.id.submit_content);
		preBtn = (Button)view.findViewById(R.id.preBtn);
		preBtn.setOnClickListener(clickListener);
        sureBtn = (Button)view.findViewById(R.id.sureBtn);
        sureBtn.setOnClickListener(clickListener);
        makeSureBtn = (Button)view.findViewById(R.id.makeSureBtn);
        makeSureBtn.setOnClickListener(clickListener);
		failReason = (TextView) view.findViewById(R.id.fd_fail_reason);
		success = (TextView) view.findViewById(R.id.fd_success);
		successContent = (LinearLayout)view.findViewById(R.id.fd_user_xm);
		failContent = (LinearLayout)view.findViewById(R.id.fd_user_hm);
		setVisable();
	}


	private void setVisable() {
		
		// A missing or empty "success" leaves the layout's default panels, with the submit panel
		// in view.
		if(Agent.get("success") != null && !"".equals(Agent.get("success"))){//预审通过
			success.setText(Agent.get("success"));
			successContent.setVisibility(View.VISIBLE);
			failContent.setVisibility(View.INVISIBLE);
			submitContent.setVisibility(View.GONE);
			makeSureBtn.setVisibility(View.VISIBLE);
		}
	}

	private void submitUserInfo(){
		// Only the activity and the handler are passed; nothing is read from this page's fields.
		// The null argument is given in place of a progress message resource.
		ResourceWS.submitUserInfo(getActivity(),new BaseResponseHandler(getActivity(),null,false){
			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				try {
					if(response.getString("status").equals(C.WS_RSP_STATUS_SUCCESS)){//预审成功
						// Storing the message lets setVisable rebuild the success panel if this
						// page is created again.
						Agent.put("success", response.getString("msg"));
						success.setText(response.getString("msg"));
						successContent.setVisibility(View.VISIBLE);
						failContent.setVisibility(View.INVISIBLE);
						submitContent.setVisibility(View.GONE);
						makeSureBtn.setVisibility(View.VISIBLE);
					}else if(response.getString("status").equals("2")) {
						failReason.setText(response.getString("msg"));
						successContent.setVisibility(View.INVISIBLE);
						failContent.setVisibility(View.VISIBLE);
						submitContent.setVisibility(View.VISIBLE);
						sureBtn.setText(getResources().getString(R.string.fan_dang_make_sure));
					}
				} catch (JSONException e) {
					CommToast.showInfo(getActivity(),getString(R.string.request_faile));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				CommToast.showInfo(getActivity(),getString(R.string.request_faile));
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Marks this page as the one in front through the activity's static tag.
		FeedBackRecordActivity.curFragmentTag = getString(R.string.fan_dang_submint);
	}
}
