/*
 * Adds a clear icon as the right compound drawable, shown only while the field has focus and text,
 * and an optional line along the bottom. The icon comes from XML or a default selector in the
 * constructor; onTextChanged and onFocusChanged both recompute visibility through
 * setClearIconVisible, and onTouchEvent clears the text when an up event lands on the icon.
 */
package com.valvalio.zt4android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.valvalio.zt4android.activity.R;

/**
 * 带清除按钮的输入框：有焦点且有文字时右边显示清除按钮，点击清空
 */
public class ClearEditText extends EditText {

	private Drawable clearDrawable;
	private boolean hasLine;
	private Paint linePaint;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ClearEditText);
		hasLine = a.getBoolean(R.styleable.ClearEditText_clear_has_line, false);
		a.recycle();
		linePaint = new Paint();
		linePaint.setColor(getResources().getColor(
				R.color.clear_edit_text_line_color));
		// Takes the right drawable set in XML before it is hidden below.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(
					R.drawable.selector_delete_text);
		}
		// setCompoundDrawables uses the drawable's current bounds, so they are fixed once here at
		// its intrinsic size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(),
				clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && getText().length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The x range between the total right padding and the plain right padding is the band used
		// by the right drawable; the null check means taps clear only while the icon shows.
		if (event.getAction() == MotionEvent.ACTION_UP
				&& getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()
				&& event.getX() < getWidth() - getPaddingRight()) {
			// Emptying the text fires onTextChanged, which hides the icon.
			setText("");
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasLine) {
			// Adds the scroll offsets because the canvas is translated by the scroll, keeping the
			// line on the visible bottom edge.
			int y = getHeight() - 1 + getScrollY();
			canvas.drawLine(getScrollX(), y, getScrollX() + getWidth(), y,
					linePaint);
		}
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1],
				visible ? clearDrawable : null, drawables[3]);
	}

	/**
	 * 左右晃动的动画，用于提示输入有误
	 * 
	 * @param counts 一秒内晃动的次数
	 */
	public static Animation shakeAnimation(int counts) {
		Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
		// CycleInterpolator swings between -1 and 1, so the view moves between -10 and 10 pixels,
		// counts times within the 1000 ms.
		translateAnimation.setInterpolator(new CycleInterpolator(counts));
		translateAnimation.setDuration(1000);
		return translateAnimation;
	}
}
