/*
 * Draws one dot per view of a ViewFlow, with a separately sized and styled dot at the current
 * position. The constructor reads radii, spacing, colours and fill styles from XML attributes;
 * onMeasure and onDraw both ask the attached ViewFlow for its count, which is treated as 0 until
 * setViewFlow is called.
 */
package com.valvalio.zt4android.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.valvalio.zt4android.activity.R;

/**
 * ViewFlow 的圆点指示器
 */
public class CircleFlowIndicator extends View {

	/**
	 * Attribute value meaning a stroked circle; any other value fills.
	 */
	private static final int STYLE_STROKE = 1;

	private float radius;
	private float activeRadius;
	private float circleSeparation;
	private boolean centered;
	private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);
		// getDimension's default is in pixels, so without attributes the dots have radius 4,
		// centre spacing 12 (three radii) and an active dot of the same radius.
		radius = a.getDimension(R.styleable.CircleFlowIndicator_radius, 4);
		activeRadius = a.getDimension(
				R.styleable.CircleFlowIndicator_activeRadius, radius);
		circleSeparation = a.getDimension(
				R.styleable.CircleFlowIndicator_circleSeparation, 2 * radius
						+ radius);
		centered = a.getBoolean(R.styleable.CircleFlowIndicator_centered, false);
		initPaint(activePaint, a.getColor(
				R.styleable.CircleFlowIndicator_activeColor, 0xFFFFFFFF), a.getInt(
				R.styleable.CircleFlowIndicator_activeType, 0));
		initPaint(inactivePaint, a.getColor(
				R.styleable.CircleFlowIndicator_inactiveColor, 0x44FFFFFF), a
				.getInt(R.styleable.CircleFlowIndicator_inactiveType, STYLE_STROKE));
		a.recycle();
	}

	private void initPaint(Paint paint, int color, int type) {
		paint.setColor(color);
		paint.setStyle(type == STYLE_STROKE ? Paint.Style.STROKE
				: Paint.Style.FILL);
	}

	public void setViewFlow(ViewFlow viewFlow) {
		this.viewFlow = viewFlow;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		float left = getPaddingLeft() + radius;
		if (centered) {
			// Centred mode puts the middle of the row at half the width, ignoring padding: width
			// 100, 3 dots, spacing 12 gives left 38 and dots at 38, 50 and 62.
			left = (getWidth() - (count - 1) * circleSeparation) / 2;
		}
		// Uses the larger radius so both dot sizes fit below the top padding.
		float y = getPaddingTop() + Math.max(radius, activeRadius);
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(left + i * circleSeparation, y, radius,
					inactivePaint);
		}
		if (count > 0) {
			// Drawn after the inactive row so it sits on top of the dot at the current position.
			canvas.drawCircle(left + viewFlow.getCurrentPosition()
					* circleSeparation, y, activeRadius, activePaint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = viewFlow == null ? 0 : viewFlow.getViewsCount();
		int width = (int) (getPaddingLeft() + getPaddingRight() + 2 * radius + (count - 1)
				* circleSeparation) + 1;
		int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * Math
				.max(radius, activeRadius)) + 1;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}
}
