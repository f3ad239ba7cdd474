/*
 * Keeps at most one toast through a static field. Each show cancels the previous toast, inflates
 * comm_toast with the message, shows it briefly at the given gravity and offsets, and returns a
 * wrapper around the text view so setIcon can be chained. The overloads without position arguments
 * always centre the toast with zero offsets.
 */
package com.valvalio.zt4android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valvalio.zt4android.activity.R;

/**
 * 公共提示，同一时间只显示一条
 */
public class CommToast {

	private static Toast toast;

	private TextView textView;

	private CommToast(TextView textView) {
		this.textView = textView;
	}

	public static void showInfo(Context ctx, String msg) {
		show(ctx, msg, Gravity.CENTER, 0, 0);
	}

	public static void showInfo(Context ctx, int resId) {
		show(ctx, ctx.getString(resId), Gravity.CENTER, 0, 0);
	}

	/**
	 * 在指定位置显示提示
	 * 
	 * @return 可再设置图标的提示
	 */
	public static CommToast showInfo(Context ctx, String msg, int gravity,
			int xOffset, int yOffset) {
		return show(ctx, msg, gravity, xOffset, yOffset);
	}

	public static CommToast showInfo(Context ctx, int resId, int gravity,
			int xOffset, int yOffset) {
		return show(ctx, ctx.getString(resId), gravity, xOffset, yOffset);
	}

	/**
	 * 设置文字左边的图标，resId 为 0 时用 drawable，两者都没有时不显示图标
	 */
	public CommToast setIcon(int resId, Drawable drawable) {
		// A non-zero resId wins over the drawable argument; resId 0 with a null drawable clears
		// any icon.
		if (resId != 0) {
			drawable = textView.getResources().getDrawable(resId);
		}
		textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		return this;
	}

	/**
	 * 关闭当前的提示
	 */
	public static void dismiss() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}

	private static CommToast show(Context ctx, String msg, int gravity,
			int xOffset, int yOffset) {
		dismiss();
		View view = View.inflate(ctx, R.layout.comm_toast, null);
		TextView text = (TextView) view.findViewById(R.id.toast_text);
		text.setText(msg);
		// The application context keeps the toast from holding on to the caller's Context.
		toast = new Toast(ctx.getApplicationContext());
		toast.setView(view);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(gravity, xOffset, yOffset);
		toast.show();
		// The toast is already showing here, so setIcon changes the visible view.
		return new CommToast(text);
	}
}
