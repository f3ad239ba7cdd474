package com.valvalio.zt4android.wheelview;

/**
 * Wheel scrolled listener interface.
 */
public interface OnWheelScrollListener {
    /**
	 * 当滚动的时候调用
	 * 
	 * @param wheel
	 */
    void onScrollingStarted(WheelView wheel);

    /**
	 * 当滚动结束时调用
	 * 
	 * @param wheel
	 */
    void onScrollingFinished(WheelView wheel);
}
