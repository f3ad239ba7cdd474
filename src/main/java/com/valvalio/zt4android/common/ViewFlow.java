/*
 * Horizontal pager built on AdapterView that keeps only the current adapter item and its
 * neighbours as children, laid side by side one width apart, and shows one of them by scrolling.
 * Drags move the scroll position, and a release snaps by fling speed or to the nearest page
 * through the Scroller. Once the animation ends, computeScroll rebuilds the window around the new
 * current item. A self-reposting runnable advances one item every timeSpan; touches pause it and
 * releases restart it. Data changes and setSelection also rebuild the window and redraw the
 * indicator.
 */
package com.valvalio.zt4android.common;

import java.util.LinkedList;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

import com.valvalio.zt4android.activity.R;

/**
 * 左右滑动切换的图片流，可按时间间隔自动切换到下一张。
 * 只加载当前项及其前后 1 项；sidebuffer 属性为指示器的圆点个数（循环适配器的实际图片数）。
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Fling threshold in pixels per second, matching computeCurrentVelocity(1000).
	 */
	private static final int SNAP_VELOCITY = 1000;

	private Adapter adapter;
	/**
	 * Children in adapter order: list index i holds adapter position firstIndex + i.
	 */
	private final LinkedList<View> loadedViews = new LinkedList<View>();
	/** 已加载的第一项在适配器中的位置 */
	private int firstIndex;
	/** 当前项在适配器中的位置 */
	private int currentIndex;
	/**
	 * Default 3; only used as the dot count and as the modulus in getCurrentPosition, never to
	 * size the loaded window.
	 */
	private int sideBuffer;
	private CircleFlowIndicator indicator;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float lastMotionX;
	private boolean dragging;
	private int touchSlop;
	private long timeSpan = 3000;
	private final Handler handler = new Handler();
	private final Runnable autoFlow = new Runnable() {
		@Override
		public void run() {
			// At the last item the index is clamped, so the flow stays there while the task keeps
			// reposting.
			snapToScreen(currentIndex + 1);
			handler.postDelayed(this, timeSpan);
		}
	};
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetViews(currentIndex);
		}
	};

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewFlow);
		sideBuffer = a.getInt(R.styleable.ViewFlow_sidebuffer, 3);
		a.recycle();
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		resetViews(0);
	}

	@Override
	public View getSelectedView() {
		int i = currentIndex - firstIndex;
		return i >= 0 && i < loadedViews.size() ? loadedViews.get(i) : null;
	}

	@Override
	public void setSelection(int position) {
		resetViews(position);
	}

	public void setFlowIndicator(CircleFlowIndicator indicator) {
		this.indicator = indicator;
		indicator.setViewFlow(this);
	}

	/**
	 * 指示器的圆点个数
	 */
	public int getViewsCount() {
		return sideBuffer;
	}

	/**
	 * 当前项在一轮图片中的位置
	 */
	public int getCurrentPosition() {
		// Example: currentIndex 7 with sideBuffer 3 gives 1; with sideBuffer 0 there is no
		// division and the result is 0.
		return sideBuffer > 0 ? currentIndex % sideBuffer : 0;
	}

	/**
	 * 设置自动切换的时间间隔（毫秒）
	 */
	public void setTimeSpan(long timeSpan) {
		this.timeSpan = timeSpan;
	}

	/**
	 * 开始自动切换
	 */
	public void startAutoFlowTimer() {
		handler.removeCallbacks(autoFlow);
		handler.postDelayed(autoFlow, timeSpan);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(autoFlow);
		super.onDetachedFromWindow();
	}

	/** 以 index 为当前项，重新加载它及前后各一项 */
	private void resetViews(int index) {
		for (View v : loadedViews) {
			removeViewInLayout(v);
		}
		loadedViews.clear();
		// A null adapter counts as empty, so the loop below never calls it.
		int count = adapter == null ? 0 : adapter.getCount();
		// Example: count 5 and index 9 give currentIndex 4, firstIndex 3 and last 4, so two views
		// load; count 0 gives last -1 and no views.
		currentIndex = Math.max(0, Math.min(index, count - 1));
		firstIndex = Math.max(0, currentIndex - 1);
		int last = Math.min(count - 1, currentIndex + 1);
		for (int i = firstIndex; i <= last; i++) {
			View child = adapter.getView(i, null, this);
			// Adds without a layout pass per child; the single requestLayout below lays them all
			// out together.
			addViewInLayout(child, -1, generateDefaultLayoutParams(), true);
			loadedViews.add(child);
		}
		requestLayout();
		if (indicator != null) {
			indicator.invalidate();
		}
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (View child : loadedViews) {
			child.measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < loadedViews.size(); i++) {
			View child = loadedViews.get(i);
			// Child i starts at x = i * width, so scrollX selects which item is visible.
			child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
		}
		// Skipped while an animation runs, so layout does not cut it short.
		if (scroller.isFinished()) {
			// Example: currentIndex 4, firstIndex 3 and width 480 scroll to x 480, which shows the
			// middle child.
			scrollTo((currentIndex - firstIndex) * width, 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastMotionX = ev.getX();
			dragging = !scroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - lastMotionX) > touchSlop) {
			dragging = true;
			lastMotionX = ev.getX();
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastMotionX = ev.getX();
			// Auto flow pauses while the finger is down; the release reposts it.
			handler.removeCallbacks(autoFlow);
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger left gives a positive delta and scrolls toward later items; the
			// result is clamped between the first and last loaded child.
			int deltaX = (int) (lastMotionX - ev.getX());
			lastMotionX = ev.getX();
			int maxX = (loadedViews.size() - 1) * getWidth();
			scrollTo(Math.max(0, Math.min(maxX, getScrollX() + deltaX)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			int width = getWidth();
			// A positive velocity means the finger moved right, which goes back one item.
			if (velocityX > SNAP_VELOCITY) {
				snapToScreen(currentIndex - 1);
			} else if (velocityX < -SNAP_VELOCITY) {
				snapToScreen(currentIndex + 1);
			} else if (width > 0) {
				// Nearest page: width 480, firstIndex 3 and scrollX 700 give (700 + 240) / 480 =
				// 1, so item 4.
				snapToScreen(firstIndex + (getScrollX() + width / 2) / width);
			}
			handler.postDelayed(autoFlow, timeSpan);
			break;
		}
		return true;
	}

	/** 滑动到适配器中的第 index 项 */
	private void snapToScreen(int index) {
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		// Example: index 5, firstIndex 3, width 480 and scrollX 480 give a delta of 480 and a
		// duration of 480 ms. currentIndex changes now, before the animation ends.
		int delta = (index - firstIndex) * getWidth() - getScrollX();
		currentIndex = index;
		scroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
		invalidate();
	}

	@Override
	public void computeScroll() {
		// After a snap from 4 to 5 with firstIndex 3, firstIndex no longer equals 5 - 1, so the
		// window is rebuilt once the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		} else if (firstIndex != Math.max(0, currentIndex - 1)) {
			// 滑动结束后以当前项为中心重新加载
			resetViews(currentIndex);
		}
	}
}
