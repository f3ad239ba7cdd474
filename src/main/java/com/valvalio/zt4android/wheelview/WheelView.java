/*
 * A vertical picker that shows five rows of adapter strings and draws the middle row in the darker
 * paint as the selection. Dragging adds to a pixel offset in onTouchEvent. Each time that offset
 * covers a whole row, the selected index moves and the offset shrinks by the same distance, so
 * onDraw keeps the rows under the finger. On release the offset snaps to zero, stepping one more
 * item if it passed half a row. Without an adapter nothing is drawn and touches are not consumed.
 */
package com.valvalio.zt4android.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.valvalio.zt4android.activity.R;

/**
 * 上下滑动选择的滚轮，显示 5 行，中间一行为选中项
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	/** 手指拖动的偏移（像素） */
	private float scrollOffset;
	private float lastY;
	private final Paint normalPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
				18, getResources().getDisplayMetrics());
		normalPaint.setTextSize(textSize);
		normalPaint.setTextAlign(Paint.Align.CENTER);
		normalPaint.setColor(getResources().getColor(R.color.text_gray));
		selectPaint.setTextSize(textSize);
		selectPaint.setTextAlign(Paint.Align.CENTER);
		selectPaint.setColor(getResources().getColor(R.color.text_black));
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		// Clamped, so index 9 with 4 items selects 3 and a negative index selects 0.
		index = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
		currentItem = index;
		invalidate();
	}

	private int getItemHeight() {
		// Rows split the real height evenly; the floor of 1 keeps the division in onTouchEvent
		// finite before layout gives the view a height.
		return Math.max(1, getHeight() / VISIBLE_ITEMS);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is two text sizes per row times five rows, which resolveSize lets the
		// parent's constraints override.
		int itemHeight = (int) (normalPaint.getTextSize() * 2);
		setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(),
				widthMeasureSpec), resolveSize(itemHeight * VISIBLE_ITEMS,
				heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f + scrollOffset;
		// ascent is negative, so this is the distance from the baseline to the glyphs' visual
		// middle; subtracting it centres each string on its row line.
		float textOffset = (normalPaint.descent() + normalPaint.ascent()) / 2;
		// With five visible rows, i runs from -3 to 3, one extra row on each side, so rows sliding
		// in during a drag are already drawn.
		for (int i = -VISIBLE_ITEMS / 2 - 1; i <= VISIBLE_ITEMS / 2 + 1; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= adapter.getItemsCount()) {
				continue;
			}
			String item = adapter.getItem(index);
			if (item != null) {
				canvas.drawText(item, getWidth() / 2f, centerY + i * itemHeight
						- textOffset, i == 0 ? selectPaint : normalPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			// Keeps a scrolling parent from taking over the vertical drag.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			scrollOffset += event.getY() - lastY;
			lastY = event.getY();
			int itemHeight = getItemHeight();
			// 偏移超过一行时切换选中项
			int items = (int) (scrollOffset / itemHeight);
			if (items != 0) {
				int before = currentItem;
				setCurrentItem(currentItem - items);
				// Removes only the rows actually moved: from item 1 with offset 90 the clamp stops
				// at 0, so the offset becomes 90 - 40 = 50.
				scrollOffset -= (before - currentItem) * itemHeight;
				if (before == currentItem) {
					// At either end the clamp moves nothing, so the offset is dropped instead of
					// growing without bound.
					scrollOffset = 0;
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Uses integer half a row: with 40 px rows, an offset above 20 steps one item,
			// opposite in sign to the offset.
			if (Math.abs(scrollOffset) > getItemHeight() / 2) {
				setCurrentItem(currentItem - (int) Math.signum(scrollOffset));
			}
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}
}
