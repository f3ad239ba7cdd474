/*
 * Static helpers for screens: network checks that warn the user, keyboard and cursor handling for
 * EditText, visibility and animation shortcuts, screen metrics, and touch feedback that dims a
 * view while it is pressed. Both rotate3d helpers use one private builder, and both touch helpers
 * use setTouchAlpha.
 */
package com.valvalio.zt4android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommAlertDialog;
import com.valvalio.zt4android.common.CommToast;

/**
 * 界面相关的公共方法
 */
public class ViewUtils {

	/**
	 * 布局参数的宽高类型
	 */
	public enum LayoutParamsType {
		MATCH_MATCH, MATCH_WRAP, WRAP_WRAP
	}

	private static final float TOUCH_ALPHA = 0.5f;

	/**
	 * 检查网络，不可用时提示
	 */
	public static boolean checkNetworkWithToast(Context context) {
		// Returns true with no message when connected; otherwise it passes the network_disable
		// string to CommToast and returns false.
		if (isNetworkAvailable(context)) {
			return true;
		}
		CommToast.showInfo(context, R.string.network_disable);
		return false;
	}

	/**
	 * 检查网络，不可用时弹框提示
	 */
	public static boolean checkNetworkWithDialog(Activity activity) {
		if (isNetworkAvailable(activity)) {
			return true;
		}
		CommAlertDialog.showInfoDialog(activity,
				activity.getString(R.string.network_disable), null, false, null);
		return false;
	}

	private static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 输入框获取焦点，光标移到末尾并弹出键盘
	 */
	public static void setEditTextFocus(EditText editText) {
		// Focusability is turned on first because requestFocus does nothing on a view that cannot
		// take focus.
		editText.setFocusable(true);
		editText.setFocusableInTouchMode(true);
		editText.requestFocus();
		editText.setSelection(editText.getText().length());
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT asks for the keyboard without forcing it.
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * 输入框失去焦点并收起键盘
	 */
	public static void removeEditTextFocus(EditText editText) {
		editText.clearFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * 设置文字，光标移到末尾
	 */
	public static void setTextSelectionEnd(EditText editText, String text) {
		editText.setText(text);
		// text must be non-null, because its length sets the cursor position.
		editText.setSelection(text.length());
	}

	/**
	 * 去掉输入框中开头的 0
	 */
	public static void setTVNotStartZero(EditText editText) {
		String text = editText.getText().toString();
		if (text.startsWith("0")) {
			// Strips every leading zero: 007 becomes 7, 0 becomes empty, and 0.5 becomes .5.
			setTextSelectionEnd(editText, text.replaceFirst("^0+", ""));
		}
	}

	public static void show(View view) {
		view.setVisibility(View.VISIBLE);
	}

	public static void hide(View view) {
		view.setVisibility(View.GONE);
	}

	public static boolean isShowing(View view) {
		return view.getVisibility() == View.VISIBLE;
	}

	/**
	 * 淡入显示
	 */
	public static void showAnim(View view) {
		view.setVisibility(View.VISIBLE);
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
				R.anim.fade_in));
	}

	/**
	 * 淡出隐藏
	 */
	public static void hideAnim(View view) {
		view.startAnimation(AnimationUtils.loadAnimation(view.getContext(),
				R.anim.fade_out));
		view.setVisibility(View.GONE);
	}

	public static LinearLayout.LayoutParams getLinearLayoutParam(
			LayoutParamsType type) {
		switch (type) {
		case MATCH_MATCH:
			return new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		case MATCH_WRAP:
			return new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		// WRAP_WRAP ends up here.
		default:
			return new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * 设置背景，resId 为图片或颜色
	 */
	public static void setBackground(View view, int resId) {
		view.setBackgroundResource(resId);
	}

	public static int getDeviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getDeviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// Reads the platform's status_bar_height dimen, or returns 0 when the platform has none.
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}

	/**
	 * 以逐帧动画作背景并播放（水纹效果）
	 */
	public static void addWaterAnim(View view, int animRes) {
		// animRes must be an animation-list drawable, because the background is cast to
		// AnimationDrawable.
		view.setBackgroundResource(animRes);
		((AnimationDrawable) view.getBackground()).start();
	}

	/**
	 * 呼吸效果：透明度循环变化
	 */
	public static AnimationSet getBreathAnim() {
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.3f);
		alpha.setDuration(1000);
		alpha.setRepeatCount(Animation.INFINITE);
		// Repeating in reverse fades from 1 to 0.3 and back, so one full breath takes 2 seconds
		// and the cycle never ends.
		alpha.setRepeatMode(Animation.REVERSE);
		AnimationSet set = new AnimationSet(true);
		set.addAnimation(alpha);
		return set;
	}

	/**
	 * 从 0 度转到 90 度（转到侧面看不见）
	 */
	public static Rotate3dAnimation rotate3dHide(View view,
			Animation.AnimationListener listener) {
		// Fill-after keeps the last frame, so the view stays turned edge-on at 90 degrees after
		// the animation ends.
		return rotate3d(view, 0, 90, true, listener);
	}

	/**
	 * 从 -90 度转回 0 度
	 */
	public static void rotate3dShow(View view,
			Animation.AnimationListener listener) {
		// Unlike rotate3dHide, this does not return the animation.
		rotate3d(view, -90, 0, false, listener);
	}

	private static Rotate3dAnimation rotate3d(View view, float from, float to,
			boolean reverse, Animation.AnimationListener listener) {
		// The pivot comes from the view's current size, so the view must already be laid out. With
		// depth 0 there is no Z movement, so the reverse flag changes nothing.
		Rotate3dAnimation anim = new Rotate3dAnimation(from, to,
				view.getWidth() / 2f, view.getHeight() / 2f, 0f, reverse);
		anim.setDuration(300);
		anim.setFillAfter(true);
		anim.setAnimationListener(listener);
		view.startAnimation(anim);
		return anim;
	}

	/**
	 * 按下 touchView 时 alphaView 变半透明
	 */
	public static void addViewTouchAlpha(View touchView, final View alphaView) {
		touchView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setTouchAlpha(alphaView, event);
				// Returning false leaves the event unconsumed, so clicks on touchView still work.
				return false;
			}
		});
	}

	/**
	 * 按下网格的某项时该项中 id 为 childId 的 View 变半透明
	 */
	public static void addGridViewTouchAlpha(final GridView gridView,
			final int childId) {
		gridView.setOnTouchListener(new View.OnTouchListener() {
			private View pressed;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// Finds the touched item from the down position. A point between items gives
					// INVALID_POSITION, getChildAt then returns null, and no view is dimmed.
					int position = gridView.pointToPosition((int) event.getX(),
							(int) event.getY());
					View item = gridView.getChildAt(position
							- gridView.getFirstVisiblePosition());
					// The view is kept across events so the later up or cancel restores the same
					// view, even if the finger has moved.
					pressed = item == null ? null : item.findViewById(childId);
				}
				if (pressed != null) {
					setTouchAlpha(pressed, event);
				}
				return false;
			}
		});
	}

	private static void setTouchAlpha(View view, MotionEvent event) {
		// Move events are ignored: the view dims to 0.5 on down and returns to full opacity on up
		// or cancel.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			view.setAlpha(TOUCH_ALPHA);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			view.setAlpha(1f);
			break;
		}
	}

	/**
	 * 帮助说明对话框
	 */
	public static void showHelpDialog(Context context, String title,
			String content) {
		CommAlertDialog.showProductDialog(context, title, content, null, true,
				true, null);
	}
}
