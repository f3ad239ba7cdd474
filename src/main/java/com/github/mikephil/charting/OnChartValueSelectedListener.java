package com.github.mikephil.charting;

/**
 * Listener for callbacks when selecting values inside the chart.
 * 
 */
public interface OnChartValueSelectedListener {

	/**
	 * Called when a value has been selected inside the chart.
	 * 
	 * @param yVals the selected values
	 * @param xIndexs the x-indices of the selected values
	 */
	public void onValuesSelected(float[] yVals, int[] xIndexs);

	/**
	 * Called when nothing has been selected or an "un-select" has been made.
	 */
	public void onNothingSelected();
}
