/*
 * Shows a dialog at the bottom of the screen whose wheel lists every day of the selected month. On
 * confirm, it scrolls a ListView to that day's first row, using a day-to-position map the caller
 * supplies. The month is the current one unless setSelectMonth changes it, and a month later than
 * now is taken from last year.
 */
package com.valvalio.zt4android.wheelview;

import java.util.Calendar;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.common.CommToast;

/**
 * 详单的日期选择：选所选月份中的某天，列表跳到该天的第一条记录
 */
public class PickerTimeDialog {

	private Activity activity;
	/** 所选月份，0 为一月 */
	private int selectMonth;

	public PickerTimeDialog(Activity activity) {
		this.activity = activity;
		selectMonth = Calendar.getInstance().get(Calendar.MONTH);
	}

	/**
	 * @param month 所选月份，0 为一月
	 */
	public PickerTimeDialog setSelectMonth(int month) {
		selectMonth = month;
		return this;
	}

	/**
	 * 显示日期选择，确定后列表跳到 dayIndex 中该天对应的行
	 * 
	 * @param dayIndex 日 → 该日第一条记录在列表中的位置
	 */
	public void showDateTimePicker(final ListView listView,
			final SparseArray<Integer> dayIndex) {
		Calendar calendar = Calendar.getInstance();
		// 所选月份在本月之后时为去年的月份
		if (selectMonth > calendar.get(Calendar.MONTH)) {
			// For example, in March (2), choosing November (10) means last year's November.
			calendar.add(Calendar.YEAR, -1);
		}
		// Day 1 is set before the month, so a date such as 31 January does not roll over into
		// March when the month becomes February.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		calendar.set(Calendar.MONTH, selectMonth);
		// This is the actual length of that month, for example 29 for a leap-year February.
		final int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

		View view = View.inflate(activity, R.layout.time_slide_layout, null);
		final WheelView dayWheel = (WheelView) view.findViewById(R.id.day);
		dayWheel.setAdapter(new WheelAdapter() {
			@Override
			public int getItemsCount() {
				return days;
			}

			@Override
			public String getItem(int index) {
				// Wheel index 0 is day 1, so with November selected the first item is 11月1日.
				return (selectMonth + 1) + "月" + (index + 1) + "日";
			}

			@Override
			public int getMaximumLength() {
				return 6;
			}
		});

		final Dialog dialog = new Dialog(activity, R.style.comm_dialog);
		dialog.setContentView(view);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		view.findViewById(R.id.btn_datetime_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		view.findViewById(R.id.btn_datetime_sure).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// The wheel index plus one is the day number used as the map key; a day
						// with no records shows a notice instead of scrolling.
						Integer index = dayIndex.get(dayWheel.getCurrentItem() + 1);
						if (index != null) {
							listView.setSelection(index);
						} else {
							CommToast.showInfo(activity, R.string.detail_no_result);
						}
					}
				});
		dialog.show();
	}
}
