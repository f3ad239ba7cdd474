/*
 * Callback receiving a WheelView with its old and new values.
 */
package com.valvalio.zt4android.wheelview;

/**
 * wheel监听器
 * 
 */
public interface OnWheelChangedListener {
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
