/*
 * A FrameLayout with two full-size layers: the menu layer below and the content layer on top. How
 * far the menu is open is a fraction held in mOpenFraction, from 0 (closed) to 1 (open).
 * applyOffset turns that fraction into translations, visibility and alpha, either at once or frame
 * by frame through slideTo. onLayout sizes the menu to the view width minus mBehindOffset and
 * reapplies the current fraction, and the touch handlers close the menu when the shown part of the
 * content is tapped.
 */
package com.valvalio.zt4android.sliding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 侧滑菜单：上层为内容，下层为菜单(右侧)；打开时内容左移露出菜单
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIM_DURATION = 250;

	/** 打开侧滑菜单后的回调 */
	public interface OnOpenedListener {
		public void onOpened();
	}

	/** 关闭侧滑菜单后的回调 */
	public interface OnCloseListener {
		public void onClose();
	}

	private FrameLayout mViewBehind;
	private FrameLayout mViewAbove;
	/**
	 * LEFT slides the content right; RIGHT slides it left and places the menu against the right
	 * edge.
	 */
	private int mMode = LEFT;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private boolean mFadeEnabled;
	/**
	 * The fraction of the menu width by which the menu layer is shifted while closed; it defaults
	 * to 0, so by default the menu does not move.
	 */
	private float mBehindScrollScale;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private boolean mMenuShowing;
	private OnOpenedListener mOpenedListener;
	private OnCloseListener mCloseListener;

	public SlidingMenu(Context context) {
		super(context);
		mViewBehind = new FrameLayout(context);
		mViewAbove = new FrameLayout(context);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		// The width is still 0 here, so this only hides the menu layer and sets the fraction to 0;
		// onLayout applies the real offsets later.
		applyOffset(0);
	}

	public void setContent(View view) {
		mViewAbove.removeAllViews();
		mViewAbove.addView(view);
	}

	public void setMenu(View view) {
		mViewBehind.removeAllViews();
		mViewBehind.addView(view);
	}

	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	public void setBehindOffset(int offset) {
		mBehindOffset = offset;
		requestLayout();
	}

	public void setShadowWidth(int width) {
		mShadowWidth = width;
		invalidate();
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * Fade and scroll-scale changes take effect on the next applyOffset, which runs on the next
	 * slide or layout pass.
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
	}

	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		showMenu(true);
	}

	/**
	 * 打开侧滑菜单(已打开时不再回调)
	 * @param animate 是否动画
	 */
	public void showMenu(boolean animate) {
		// The flag is set before sliding, so the touch handlers treat the menu as open during the
		// animation; the listener fires only when the menu goes from closed to open.
		boolean wasShowing = mMenuShowing;
		mMenuShowing = true;
		slideTo(1, animate);
		if (mOpenedListener != null && !wasShowing) {
			mOpenedListener.onOpened();
		}
	}

	public void showContent() {
		showContent(true);
	}

	/**
	 * 关闭侧滑菜单，显示内容
	 * @param animate 是否动画
	 */
	public void showContent(boolean animate) {
		// Unlike showMenu, this calls the close listener on every call, even when the menu was
		// already hidden.
		mMenuShowing = false;
		slideTo(0, animate);
		if (mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	public void toggle() {
		if (mMenuShowing) {
			showContent();
		} else {
			showMenu();
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void slideTo(final float fraction, boolean animate) {
		// With no width yet there is nothing to animate, so the fraction is applied directly. The
		// animator starts from the current fraction, so a slide begun partway continues from where
		// the layers are.
		if (animate && getWidth() > 0) {
			android.animation.ValueAnimator animator = android.animation.ValueAnimator.ofFloat(
					mOpenFraction, fraction);
			animator.setDuration(ANIM_DURATION);
			animator.addUpdateListener(new android.animation.ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(android.animation.ValueAnimator animation) {
					applyOffset((Float) animation.getAnimatedValue());
				}
			});
			animator.start();
		} else {
			applyOffset(fraction);
		}
	}

	private float mOpenFraction;

	/**
	 * 按打开比例放置内容与菜单
	 */
	private void applyOffset(float fraction) {
		mOpenFraction = fraction;
		// In RIGHT mode with width 1080 and behind offset 280, menuWidth is 800. Fraction 1 moves
		// the content to -800 and fraction 0.5 to -400. With scroll scale 0.25 the menu starts at
		// +200 and reaches 0 when fully open.
		int direction = mMode == RIGHT ? -1 : 1;
		int menuWidth = getMenuWidth();
		mViewAbove.setTranslationX(direction * fraction * menuWidth);
		mViewBehind.setTranslationX(-direction * (1 - fraction) * menuWidth * mBehindScrollScale);
		// The menu layer is hidden only at exactly 0. With fading on and degree 0.35, its alpha
		// runs from 0.65 when closed to 1 when open.
		mViewBehind.setVisibility(fraction > 0 ? View.VISIBLE : View.INVISIBLE);
		mViewBehind.setAlpha(mFadeEnabled ? 1 - mFadeDegree * (1 - fraction) : 1);
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int menuWidth = Math.max(0, width - mBehindOffset);
		int menuLeft = mMode == RIGHT ? width - menuWidth : 0;
		// The menu layer is re-measured to the menu width so its content fits the uncovered strip;
		// in RIGHT mode it starts at width minus menuWidth. The fraction is then reapplied because
		// that width may have changed.
		mViewBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(bottom - top, MeasureSpec.EXACTLY));
		mViewBehind.layout(menuLeft, 0, menuLeft + menuWidth, bottom - top);
		mViewAbove.layout(0, 0, width, bottom - top);
		applyOffset(mOpenFraction);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// 内容边缘的阴影
		if (mShadowDrawable != null && mShadowWidth > 0 && mOpenFraction > 0) {
			// The shadow sits just outside the moved content edge: to the right of it in RIGHT
			// mode and to the left of it otherwise.
			int edge = (int) (mMode == RIGHT ? mViewAbove.getRight() + mViewAbove.getTranslationX()
					: mViewAbove.getLeft() + mViewAbove.getTranslationX() - mShadowWidth);
			mShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/**
	 * 菜单打开时，点在露出的内容上则关闭菜单
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mMenuShowing && mTouchModeAbove != TOUCHMODE_NONE
				&& ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Maps the touch back into the content layer's own coordinates. Intercepting a down on
			// the moved content lets onTouchEvent close the menu.
			float x = ev.getX() - mViewAbove.getTranslationX();
			return x >= 0 && x <= mViewAbove.getWidth();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mMenuShowing && ev.getAction() == MotionEvent.ACTION_UP) {
			showContent();
		}
		// Returns true while the menu is open, so the tap that closes the menu does not reach the
		// content's children.
		return mMenuShowing;
	}
}
