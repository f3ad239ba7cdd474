/*
 * Default IWSResponseHandler for web-service calls, meant to be subclassed. When built with an
 * activity, it shows a loading indicator in onStart and dismisses it in onFinish. With the
 * no-argument constructor, both steps are skipped. The JSON success path checks the response
 * "status", and when it equals C.WS_RSP_STATUS_TOKEN it shows the server's "msg" in a dialog whose
 * click opens LoginActivity; the other callbacks do nothing here.
 */
package com.valvalio.zt4android.webservice;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valvalio.zt4android.activity.LoginActivity;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommLoading;
import com.valvalio.zt4android.common.OnDialogClickListener;
import com.valvalio.zt4android.constant.C;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseResponseHandler implements IWSResponseHandler {
	private Activity context;
	private Integer loadingString;
	private Boolean canCancelReq;
	/**
	 * False by default and set true only by the three-argument constructor; it gates both showing
	 * and dismissing the loading indicator.
	 */
	private Boolean hasLoading = false;

	public BaseResponseHandler() {

	}

	public BaseResponseHandler(Activity context, Integer loadingString,
			Boolean canCancelReq) {
		this.context = context;
		this.loadingString = loadingString;
		this.canCancelReq = canCancelReq;
		hasLoading = true;
	}

	@Override
	public void onStart() {
		if (hasLoading) {
			// canCancelReq selects between the cancellable loading indicator and the one without
			// cancel.
			if (canCancelReq) {
				CommLoading.show(context, loadingString);
			} else {
				CommLoading.showWithoutCancel(context, loadingString);
			}
		}
	}

	@Override
	public void onSuccess(int statusCode, String content) {
	}

	@Override
	public void onSuccess(int statusCode, JSONObject content) {
		try {
			// 状态 -1 时提示后返回登录页
			String status = content.getString("status");
			if (status.equals(C.WS_RSP_STATUS_TOKEN)) {
				// optString tolerates a missing "msg" instead of throwing.
				String msg = content.optString("msg");
				OnDialogClickListener listener = new OnDialogClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								LoginActivity.class);
						context.startActivity(intent);
						// Finishing the current activity after opening login keeps it out of the
						// back stack.
						context.finish();
					}
				};
				CommAlertDialog.showInfoDialog(context, msg, null, false, false,
						listener);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
	}

	@Override
	public void onFinish() {
		if (hasLoading) {
			CommLoading.dismiss();
		}
	}

}
