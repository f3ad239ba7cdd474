/*
 * Turns a finished tap on a PieChart into either a local broadcast with the chart's position, when
 * it lands in the centre area, or a slice selection through selectValue, which clears the
 * selection for taps off the pie.
 */
package com.github.mikephil.charting;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

/**
 * 饼图的触摸处理：点扇区则选中并回调；点中心则发本地广播 "pie_chart_click"(附饼图的 position)
 */
public class TPieTouchListener implements View.OnTouchListener {

	public static final String PIE_CHART_CLICK = "pie_chart_click";

	private PieChart mChart;

	public TPieTouchListener(PieChart chart) {
		mChart = chart;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (mChart.isInCenter(event.getX(), event.getY())) {
				Intent intent = new Intent(PIE_CHART_CLICK);
				intent.putExtra("position", mChart.getChartPosition());
				LocalBroadcastManager.getInstance(mChart.getContext()).sendBroadcast(intent);
			} else {
				mChart.selectValue(mChart.getIndexAt(event.getX(), event.getY()));
			}
		}
		// Returning true for every event, ACTION_DOWN included, keeps the later ACTION_UP coming
		// to this listener.
		return true;
	}
}
