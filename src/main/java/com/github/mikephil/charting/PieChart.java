/*
 * Draws a pie from the values given to setData, with an optional white hole, centre text and
 * bottom description, and maps touch points back to slices. setData stores the arrays and calls
 * calcAngles to turn absolute values into sweep angles, optionally padding tiny slices; onDraw
 * then walks mAngles clockwise from 12 o'clock, scaling every sweep by mPhase, which animateIn
 * moves from 0 to 1. getIndexAt and isInCenter use the same getRadius and centre helpers as
 * onDraw, so hit tests follow the drawn geometry, and selectValue stores the highlighted index and
 * reports it to the listener.
 */
package com.github.mikephil.charting;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

/**
 * 饼图：按 setData 的数值画扇区(颜色取自 ColorTemplate)，中间可挖空并显示文字。
 * 点扇区回调 OnChartValueSelectedListener，点中心发广播(见 TPieTouchListener)。
 */
public class PieChart extends View {

	/** 起始角度(12点方向) */
	private static final float START_ANGLE = -90f;
	/** 中心空洞占半径的比例 */
	private static final float HOLE_RATIO = 0.55f;
	/** 不按真实比例时，非零扇区的最小份额 */
	private static final float MIN_SHARE = 0.05f;
	/**
	 * Length in milliseconds of the expand animation started by animateIn.
	 */
	private static final long ANIM_DURATION = 600;

	private SparseArray<String> mLabels = new SparseArray<String>();
	private SparseArray<Float> mValues = new SparseArray<Float>();
	/**
	 * Sweep in degrees for each entry of mValues, in the same order; only calcAngles rebuilds it,
	 * and setData calls calcAngles.
	 */
	private float[] mAngles = new float[0];

	private ColorTemplate mColorTemplate;
	private boolean mDrawCenterText = true;
	private String mDescription = "";
	private boolean mDrawHoleEnabled = true;
	private boolean mDrawXValues = true;
	private boolean mDrawYValues = true;
	private boolean mUsePercentValues = false;
	private boolean mUseRealScale = false;
	private boolean mNeedInit = true;
	private boolean mInitRollBack = true;
	private String mCenterText = "";
	private int mChartPosition = -1;
	private OnChartValueSelectedListener mListener;

	/** 动画进度 0..1 */
	private float mPhase = 1f;
	/**
	 * Index into mValues of the highlighted slice, or -1 when nothing is selected.
	 */
	private int mSelected = -1;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public PieChart(Context context) {
		super(context);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.DKGRAY);
		mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		setOnTouchListener(new TPieTouchListener(this));
	}

	public void setColorTemplate(ColorTemplate colorTemplate) {
		mColorTemplate = colorTemplate;
	}

	public void setDrawCenterText(boolean enabled) {
		mDrawCenterText = enabled;
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	public void setDrawHoleEnabled(boolean enabled) {
		mDrawHoleEnabled = enabled;
	}

	public void setDrawXValues(boolean enabled) {
		mDrawXValues = enabled;
	}

	public void setDrawYValues(boolean enabled) {
		mDrawYValues = enabled;
	}

	public void setUsePercentValues(boolean enabled) {
		mUsePercentValues = enabled;
	}

	/**
	 * @param enabled 扇区是否按真实比例；否则非零的小扇区至少占一点份额，以便点选
	 */
	public void setUseRealScale(boolean enabled) {
		mUseRealScale = enabled;
	}

	/**
	 * @param needInit setData 时是否以动画展开
	 */
	public void setNeedInit(boolean needInit) {
		mNeedInit = needInit;
	}

	/**
	 * @param rollBack refresh 时是否重新以动画展开
	 */
	public void setInitRollBack(boolean rollBack) {
		mInitRollBack = rollBack;
	}

	public void setCenterText(String text) {
		mCenterText = text;
		invalidate();
	}

	public void setChartPosition(int position) {
		mChartPosition = position;
	}

	public int getChartPosition() {
		return mChartPosition;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
		mListener = listener;
	}

	/**
	 * 设置数据
	 * @param labels 各扇区名称
	 * @param values 各扇区数值
	 */
	public void setData(SparseArray<String> labels, SparseArray<Float> values) {
		mLabels = labels;
		mValues = values;
		// Clears the selection because the old index may not exist in the new data.
		mSelected = -1;
		calcAngles();
		if (mNeedInit) {
			animateIn();
		} else {
			invalidate();
		}
	}

	/**
	 * 重画(显示出来后调用)
	 */
	public void refresh() {
		if (mInitRollBack) {
			animateIn();
		} else {
			invalidate();
		}
	}

	private void animateIn() {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
		animator.setDuration(ANIM_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Each frame stores the animated fraction and redraws, so all sweeps grow together
				// from 12 o'clock.
				mPhase = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
		animator.start();
	}

	/**
	 * Works from absolute values, so a negative value draws like a positive one of the same size.
	 */
	private void calcAngles() {
		int count = mValues.size();
		float[] shares = new float[count];
		float sum = 0;
		for (int i = 0; i < count; i++) {
			shares[i] = Math.abs(mValues.valueAt(i));
			sum += shares[i];
		}
		if (sum > 0 && !mUseRealScale) {
			float added = 0;
			for (int i = 0; i < count; i++) {
				// Unless real scale is on, any non-zero slice under 5% of the total is raised to
				// exactly 5%: values 1 and 99 (sum 100) become shares 5 and 99, with 4 added.
				if (shares[i] > 0 && shares[i] / sum < MIN_SHARE) {
					added += MIN_SHARE * sum - shares[i];
					shares[i] = MIN_SHARE * sum;
				}
			}
			// The padded shares now total the old sum plus what was added, 104 in the example, so
			// dividing by the new sum keeps the angles summing to 360 and shrinks the larger
			// slices slightly.
			sum += added;
		}
		mAngles = new float[count];
		for (int i = 0; i < count; i++) {
			// In the example the angles become 5/104*360 ≈ 17.3 and 99/104*360 ≈ 342.7 degrees;
			// with no values or all zeros, sum stays 0 and every angle is 0.
			mAngles[i] = sum > 0 ? shares[i] / sum * 360f : 0f;
		}
	}

	private int getColor(int index) {
		// Colours repeat by position: with 5 template colours, slice 7 takes the colour at index
		// 2; with no template or an empty one every slice is gray.
		SparseIntArray colors = mColorTemplate == null ? null : mColorTemplate.getColors();
		if (colors == null || colors.size() == 0) {
			return Color.GRAY;
		}
		return colors.valueAt(index % colors.size());
	}

	/**
	 * Half of the smaller content dimension, so the pie fits inside the padding in both
	 * directions.
	 */
	private float getRadius() {
		return Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	private float getCenterX() {
		return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
	}

	private float getCenterY() {
		return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float radius = getRadius();
		// Nothing is drawn before layout gives a size or when padding uses all the space.
		if (radius <= 0) {
			return;
		}
		float cx = getCenterX();
		float cy = getCenterY();
		mRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

		float angle = START_ANGLE;
		// Text percentages divide by the real sum of absolute values, not by the padded shares
		// from calcAngles.
		float sum = 0;
		for (int i = 0; i < mValues.size(); i++) {
			sum += Math.abs(mValues.valueAt(i));
		}
		for (int i = 0; i < mAngles.length; i++) {
			// Because angle advances by the scaled sweep, during the animation the slices stay
			// packed from 12 o'clock and the circle is only partly closed.
			float sweep = mAngles[i] * mPhase;
			mPaint.setColor(getColor(i));
			// Once a slice is selected the others drop to alpha 150 while it stays opaque; with no
			// selection all slices are opaque.
			mPaint.setAlpha(mSelected == -1 || mSelected == i ? 255 : 150);
			canvas.drawArc(mRect, angle, sweep, true, mPaint);
			// Zero-width slices get no text.
			if ((mDrawXValues || mDrawYValues) && sweep > 0) {
				drawSliceText(canvas, i, angle + sweep / 2, radius, sum);
			}
			angle += sweep;
		}

		if (mDrawHoleEnabled) {
			mPaint.setColor(Color.WHITE);
			mPaint.setAlpha(255);
			// Drawn after the slices, the white circle covers their inner part to form the hole.
			canvas.drawCircle(cx, cy, radius * HOLE_RATIO, mPaint);
		}
		if (mDrawCenterText && mCenterText != null) {
			// Ascent is negative, so subtracting half of descent plus ascent moves the baseline
			// down until the text's vertical middle sits on the centre.
			canvas.drawText(mCenterText, cx, cy - (mTextPaint.descent() + mTextPaint.ascent()) / 2, mTextPaint);
		}
		if (mDescription != null && mDescription.length() > 0) {
			// The baseline is lifted by the descent so descenders stay above the bottom padding.
			canvas.drawText(mDescription, cx, getHeight() - getPaddingBottom() - mTextPaint.descent(), mTextPaint);
		}
	}

	private void drawSliceText(Canvas canvas, int index, float middleAngle, float radius, float sum) {
		StringBuilder text = new StringBuilder();
		// The label is found by the key of the value at this index, not by the index itself.
		String label = mLabels.get(mValues.keyAt(index));
		if (mDrawXValues && label != null) {
			text.append(label);
		}
		if (mDrawYValues) {
			float value = Math.abs(mValues.valueAt(index));
			if (text.length() > 0) {
				text.append(' ');
			}
			// Percent mode divides by the real sum, e.g. value 25 of sum 200 shows "12.5%";
			// otherwise the absolute value is shown.
			text.append(mUsePercentValues && sum > 0 ? String.format("%.1f%%", value / sum * 100) : String.valueOf(value));
		}
		double rad = Math.toRadians(middleAngle);
		// With a hole the text sits midway between hole edge and rim, at 0.775 of the radius;
		// without one at 0.65.
		float r = mDrawHoleEnabled ? radius * (1 + HOLE_RATIO) / 2 : radius * 0.65f;
		canvas.drawText(text.toString(), getCenterX() + (float) (r * Math.cos(rad)),
				getCenterY() + (float) (r * Math.sin(rad)), mTextPaint);
	}

	/**
	 * 点是否落在中心(空洞)区域
	 */
	public boolean isInCenter(float x, float y) {
		float dx = x - getCenterX();
		float dy = y - getCenterY();
		// Without a hole the centre tap zone is a disc of 20% of the radius.
		float holeRadius = getRadius() * (mDrawHoleEnabled ? HOLE_RATIO : 0.2f);
		return dx * dx + dy * dy <= holeRadius * holeRadius;
	}

	/**
	 * 点所在的扇区序号，不在饼上为 -1
	 */
	public int getIndexAt(float x, float y) {
		float dx = x - getCenterX();
		float dy = y - getCenterY();
		float radius = getRadius();
		if (dx * dx + dy * dy > radius * radius) {
			return -1;
		}
		// atan2 on screen coordinates measures clockwise from 3 o'clock; subtracting START_ANGLE
		// makes it clockwise from 12 o'clock and the modulo folds it into 0..360. A tap straight
		// above the centre gives -90 + 90 = 0, inside slice 0.
		float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE;
		angle = (angle % 360 + 360) % 360;
		float start = 0;
		for (int i = 0; i < mAngles.length; i++) {
			// Ranges are half-open and use the full angles rather than the animated sweeps; when
			// every angle is 0 nothing matches and -1 is returned.
			if (angle >= start && angle < start + mAngles[i]) {
				return i;
			}
			start += mAngles[i];
		}
		return -1;
	}

	/**
	 * 选中扇区并回调监听器，index 为 -1 时取消选中
	 */
	public void selectValue(int index) {
		mSelected = index;
		invalidate();
		if (mListener == null) {
			return;
		}
		if (index == -1) {
			mListener.onNothingSelected();
		} else {
			// Reports the stored value with its sign and its key, not the absolute value used for
			// drawing.
			mListener.onValuesSelected(new float[] { mValues.valueAt(index) },
					new int[] { mValues.keyAt(index) });
		}
	}
}
