/*
 * Keeps at most one loading dialog on screen through a single static field. Each show call first
 * closes whatever dialog is stored, then inflates the comm_loading layout, sets its text and
 * spinning animation, and stores the new dialog. The cancelable variant reveals a cancel row whose
 * click closes the dialog and passes the activity to WSClient.cancel. dismiss may be called at any
 * time, including when nothing is showing.
 */
package com.valvalio.zt4android.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.webservice.WSClient;

/**
 * 请求时的加载框，同一时间只显示一个
 */
public class CommLoading {

	private static Dialog dialog;

	/**
	 * 显示可取消的加载框，取消时终止该界面的请求
	 * 
	 * @param msgRes 提示文字，null 时为默认文字
	 */
	public static void show(Activity activity, Integer msgRes) {
		show(activity, msgRes, true);
	}

	/**
	 * 显示不可取消的加载框
	 */
	public static void showWithoutCancel(Activity activity, Integer msgRes) {
		show(activity, msgRes, false);
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when the dialog was not showing, so the next dismiss never touches an old
		// activity's dialog.
		dialog = null;
	}

	private static void show(final Activity activity, Integer msgRes,
			boolean cancelable) {
		dismiss();
		// The previous dialog is already closed at this point, but no new one is built for an
		// activity that is finishing.
		if (activity.isFinishing()) {
			return;
		}
		View view = View.inflate(activity, R.layout.comm_loading, null);
		((TextView) view.findViewById(R.id.loading_text))
				.setText(msgRes == null ? R.string.loading_text : msgRes);
		view.findViewById(R.id.loading_circle).startAnimation(
				AnimationUtils.loadAnimation(activity, R.anim.loading_animation));
		int cancelVisibility = cancelable ? View.VISIBLE : View.GONE;
		view.findViewById(R.id.loading_separate_line).setVisibility(
				cancelVisibility);
		view.findViewById(R.id.loading_cancel_view).setVisibility(
				cancelVisibility);
		view.findViewById(R.id.loading_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						WSClient.cancel(activity);
					}
				});
		dialog = new Dialog(activity, R.style.loading_dialog);
		dialog.setContentView(view);
		// Back key and outside taps never close it; only the cancel row or dismiss do.
		dialog.setCancelable(false);
		dialog.show();
	}
}
