/*
 * Builds a top bar of three children inside a RelativeLayout: a left back layout, a centred
 * single-line title and a right button, either from XML attributes or from the code-only
 * constructor. Clicks on the left layout and the right button call, by reflection, a public method
 * with one View parameter on the context's class, found by the configured name. With no name set,
 * the left side finishes the activity and the right side does nothing. The static helpers find the
 * children by fixed ids in the activity, so they act on the first bar found in its layout.
 */
package com.valvalio.zt4android.common;

import java.lang.reflect.Method;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvalio.zt4android.activity.R;

/**
 * 界面顶部的导航栏：左边返回按钮、标题、右边按钮。
 * 左右按钮的点击属性为界面中的方法名（同 android:onClick），左边未指定时关闭界面。
 */
public class CommNavigation extends RelativeLayout {

	/**
	 * Method names read from XML; the code-only constructor leaves both null.
	 */
	private String onLeftClick;
	private String onRightClick;

	public CommNavigation(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults when an attribute is absent: left button shown, right button hidden, and no
		// title, right text or drawable.
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CommNavigation);
		onLeftClick = a.getString(R.styleable.CommNavigation_nav_OnLeftClick);
		onRightClick = a.getString(R.styleable.CommNavigation_nav_OnRightClick);
		init(context, a.getString(R.styleable.CommNavigation_nav_title_text),
				a.getBoolean(R.styleable.CommNavigation_nav_has_left_btn, true),
				a.getBoolean(R.styleable.CommNavigation_nav_has_right_btn, false),
				a.getString(R.styleable.CommNavigation_nav_right_text),
				a.getDrawable(R.styleable.CommNavigation_nav_right_drawable));
		// Every value, including the drawable, is read before recycling, because the TypedArray
		// must not be used afterwards.
		a.recycle();
	}

	public CommNavigation(Context context, String title, boolean hasLeftBtn) {
		super(context);
		setId(R.id.navigation_bar);
		// Width fills the parent and height is nav_height; the params are LinearLayout ones, so
		// this constructor suits a bar added to a LinearLayout.
		setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(
						R.dimen.nav_height)));
		init(context, title, hasLeftBtn, false, null, null);
	}

	private void init(Context context, String title, boolean hasLeftBtn,
			boolean hasRightBtn, String rightText, Drawable rightDrawable) {
		setBackgroundResource(R.color.nav_bar_bg);

		LinearLayout leftLayout = new LinearLayout(context);
		leftLayout.setId(R.id.navi_left_button_layout);
		leftLayout.setGravity(Gravity.CENTER);
		TextView leftBtn = new TextView(context);
		leftBtn.setId(R.id.navi_left_button);
		leftBtn.setText("返回");
		leftBtn.setGravity(Gravity.CENTER);
		leftBtn.setTextColor(getResources().getColor(R.color.nav_text_color));
		leftBtn.setBackgroundResource(R.drawable.comm_nav_back);
		leftLayout.addView(leftBtn, new LinearLayout.LayoutParams(getResources()
				.getDimensionPixelSize(R.dimen.nav_left_width), getResources()
				.getDimensionPixelSize(R.dimen.nav_left_height)));
		// The listener sits on the wrapping layout, so the whole nav_left_layout_width strip at
		// full bar height responds, not only the smaller text view.
		leftLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onLeftClick != null) {
					invoke(onLeftClick, v);
				} else if (getContext() instanceof Activity) {
					((Activity) getContext()).finish();
				}
			}
		});
		leftLayout.setVisibility(hasLeftBtn ? VISIBLE : GONE);
		LayoutParams leftParams = new LayoutParams(getResources()
				.getDimensionPixelSize(R.dimen.nav_left_layout_width),
				LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftLayout, leftParams);

		TextView titleView = new TextView(context);
		titleView.setId(R.id.navi_title);
		titleView.setText(title);
		titleView.setSingleLine(true);
		titleView.setTextColor(getResources().getColor(R.color.nav_text_color));
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.nav_title_size));
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);

		Button rightBtn = new Button(context);
		rightBtn.setId(R.id.navi_btn_right);
		rightBtn.setText(rightText);
		rightBtn.setTextColor(getResources().getColor(R.color.nav_text_color));
		rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
				.getDimension(R.dimen.nav_right_size));
		// A drawable from XML replaces the default button background entirely.
		if (rightDrawable != null) {
			rightBtn.setBackgroundDrawable(rightDrawable);
		} else {
			rightBtn.setBackgroundResource(R.drawable.comm_navi_button_bg);
		}
		rightBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onRightClick != null) {
					invoke(onRightClick, v);
				}
			}
		});
		// The button is always created, so setRightVisible can show it later even when the bar was
		// built without it.
		rightBtn.setVisibility(hasRightBtn ? VISIBLE : GONE);
		LayoutParams rightParams = new LayoutParams(getResources()
				.getDimensionPixelSize(R.dimen.nav_right_width), getResources()
				.getDimensionPixelSize(R.dimen.nav_right_height));
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		rightParams.addRule(CENTER_VERTICAL);
		rightParams.rightMargin = getResources().getDimensionPixelSize(
				R.dimen.nav_btn_margin);
		addView(rightBtn, rightParams);
	}

	/**
	 * 调用界面中名为 methodName(View) 的方法
	 */
	private void invoke(String methodName, View v) {
		try {
			// getMethod only finds public methods, inherited ones included, whose single parameter
			// is exactly View, so the target must be declared public methodName(View).
			Method method = getContext().getClass().getMethod(methodName,
					View.class);
			method.invoke(getContext(), v);
		} catch (Exception e) {
			// Any failure, such as a missing method or an exception thrown inside it, is rethrown
			// unchecked and ends the click with a crash.
			throw new IllegalStateException("Could not execute method "
					+ methodName + "(View) of the activity", e);
		}
	}

	/**
	 * Like the other static helpers, this needs a bar in the activity's current layout; otherwise
	 * findViewById returns null and the call throws.
	 */
	public static void setTitle(Activity activity, String title) {
		((TextView) activity.findViewById(R.id.navi_title)).setText(title);
	}

	public static void setTitle(Activity activity, int resId) {
		((TextView) activity.findViewById(R.id.navi_title)).setText(resId);
	}

	/**
	 * @return 左边返回按钮所在的布局
	 */
	public static View setLeftBtnVisiable(Activity activity) {
		// Only looks up the left layout; setting visibility on the returned view is left to the
		// caller.
		return activity.findViewById(R.id.navi_left_button_layout);
	}

	public static void setRightGone(Activity activity) {
		activity.findViewById(R.id.navi_btn_right).setVisibility(View.GONE);
	}

	public static void setRightVisible(Activity activity) {
		activity.findViewById(R.id.navi_btn_right).setVisibility(View.VISIBLE);
	}
}
