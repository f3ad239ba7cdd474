/*
 * Stock DatePickerDialog whose only change is a title taken from the select_calendar string, set
 * after the base constructor runs.
 */
package com.valvalio.zt4android.common;

import android.app.DatePickerDialog;
import android.content.Context;

import com.valvalio.zt4android.activity.R;

/**
 * 选择日期的对话框
 */
public class NomalDatepickerDialog extends DatePickerDialog {

	public NomalDatepickerDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle(R.string.select_calendar);
	}
}
