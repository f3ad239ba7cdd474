/*
 * Builds custom-layout AlertDialogs for three uses: an info box with one button, a two-button
 * confirm box whose body is text or a supplied View, and a product box with title, text and one
 * button. Each public method inflates its layout, fills it and passes it to show, which applies
 * the cancel rules, a transparent window background and the Dialog animation style, then records
 * the dialog in a static field. Buttons dismiss before calling the listener, and dismiss closes
 * only the dialog shown most recently.
 */
package com.valvalio.zt4android.common;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;

/**
 * 公共对话框：提示框、确认框、产品说明框
 */
public class CommAlertDialog {

	/**
	 * Last dialog opened through show; earlier ones can no longer be reached by dismiss.
	 */
	private static AlertDialog dialog;

	/**
	 * 提示框
	 * 
	 * @param cancelable 可否取消，null 时不可取消
	 */
	public static AlertDialog showInfoDialog(Context ctx, String msg,
			String title, Boolean cancelable, OnDialogClickListener l) {
		// A null or false cancelable gives a non-cancelable dialog, and the null touchOutside then
		// follows that value.
		return showInfoDialog(ctx, msg, title, Boolean.TRUE.equals(cancelable),
				null, l);
	}

	/**
	 * 提示框
	 * 
	 * @param cancelable 可否取消
	 * @param touchOutside 点击框外可否关闭，null 时同 cancelable
	 */
	public static AlertDialog showInfoDialog(Context ctx, String msg,
			String title, boolean cancelable, Boolean touchOutside,
			OnDialogClickListener l) {
		View view = View.inflate(ctx, R.layout.comm_alert_dialog_info, null);
		((TextView) view.findViewById(R.id.dialogInfoText)).setText(msg);
		AlertDialog d = show(ctx, view, title, cancelable, touchOutside);
		dismissOnClick(view.findViewById(R.id.alert_dialog_confirm), d, l);
		return d;
	}

	/**
	 * 确认框
	 */
	public static AlertDialog showConfirmDialog(Context ctx, String msg,
			String leftBtnText, String rightBtnText, boolean cancelable,
			OnDialogClickListener l) {
		// Both public confirm overloads pass exactly one of msg and contentView to the private
		// builder.
		return showConfirmDialog(ctx, msg, null, leftBtnText, rightBtnText,
				cancelable, l);
	}

	/**
	 * 确认框，内容为自定义的 View
	 */
	public static AlertDialog showConfirmDialog(Context ctx, View contentView,
			String leftBtnText, String rightBtnText, boolean cancelable,
			OnDialogClickListener l) {
		return showConfirmDialog(ctx, null, contentView, leftBtnText,
				rightBtnText, cancelable, l);
	}

	private static AlertDialog showConfirmDialog(Context ctx, String msg,
			View contentView, String leftBtnText, String rightBtnText,
			boolean cancelable, final OnDialogClickListener l) {
		View view = View.inflate(ctx, R.layout.comm_alert_dialog_confirm, null);
		TextView text = (TextView) view.findViewById(R.id.dialogInfoText);
		if (contentView == null) {
			text.setText(msg);
		} else {
			// 用自定义的 View 替换文字
			ViewGroup parent = (ViewGroup) text.getParent();
			int index = parent.indexOfChild(text);
			parent.removeView(text);
			parent.addView(contentView, index);
		}
		Button left = (Button) view.findViewById(R.id.alert_dialog_cancel);
		Button right = (Button) view.findViewById(R.id.alert_dialog_confirm_btn);
		left.setText(leftBtnText);
		right.setText(rightBtnText);
		// Confirm boxes never get a title, and the null touchOutside makes touch-outside follow
		// cancelable.
		final AlertDialog d = show(ctx, view, null, cancelable, null);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if (l != null) {
					l.onLeftClick(v);
				}
			}
		});
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if (l != null) {
					l.onRightClick(v);
				}
			}
		});
		return d;
	}

	/**
	 * 产品说明框：标题、内容和一个按钮
	 * 
	 * @param btnText 按钮文字，null 时为“确定”
	 */
	public static AlertDialog showProductDialog(Context ctx, String title,
			String info, String btnText, boolean cancelable,
			boolean touchOutside, OnDialogClickListener l) {
		View view = View.inflate(ctx, R.layout.comm_alert_dialog_product_info,
				null);
		((TextView) view.findViewById(R.id.dialogInfoTextTitle)).setText(title);
		((TextView) view.findViewById(R.id.dialogInfoText)).setText(info);
		Button btn = (Button) view.findViewById(R.id.alert_dialog_confirm);
		if (btnText != null) {
			btn.setText(btnText);
		}
		AlertDialog d = show(ctx, view, null, cancelable, touchOutside);
		dismissOnClick(btn, d, l);
		return d;
	}

	/**
	 * 点击按钮关闭对话框，再回调 onClick
	 */
	private static void dismissOnClick(View btn, final AlertDialog d,
			final OnDialogClickListener l) {
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				if (l != null) {
					l.onClick(v);
				}
			}
		});
	}

	/**
	 * 关闭当前显示的对话框
	 */
	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared even when nothing is showing, so a second call does nothing.
		dialog = null;
	}

	private static AlertDialog show(Context ctx, View view, String title,
			boolean cancelable, Boolean touchOutside) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx).setView(view);
		// A null or empty title leaves the title area out.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		AlertDialog d = builder.create();
		d.setCanceledOnTouchOutside(touchOutside == null ? cancelable
				: touchOutside);
		// setCancelable runs last because setCanceledOnTouchOutside(true) also makes a dialog
		// cancelable; this order keeps a non-cancelable dialog non-cancelable.
		d.setCancelable(cancelable);
		// A transparent window background leaves only the inflated layout's own background
		// visible.
		d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		d.getWindow().setWindowAnimations(R.style.Dialog);
		d.show();
		// Stored only after show, so dismiss can reach the dialog now on screen.
		dialog = d;
		return d;
	}
}
