/*
 * Checks that confirming PickerTimeDialog moves a list to the first row of the chosen day. That
 * row is looked up in a SparseArray that maps day of month to row index.
 */
package com.valvalio.zt4android.wheelview;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.valvalio.zt4android.activity.R;

@RunWith(RobolectricTestRunner.class)
public class PickerTimeDialogTest {

	/** 选中 5 日确定后，列表跳到 dayIndex 中 5 日的第一行 */
	@Test
	public void sureMovesListToFirstRowOfChosenDay() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ListView list = new ListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, Collections.nCopies(100, "row")));
		SparseArray<Integer> dayIndex = new SparseArray<Integer>();
		// Day 1 starts at row 0 and day 5 at row 40, and no other day has an entry.
		dayIndex.put(1, 0);
		dayIndex.put(5, 40);

		// setSelectMonth(0) returns the dialog, so showDateTimePicker can be chained; the dialog
		// it shows is read as the latest dialog just below.
		new PickerTimeDialog(activity).setSelectMonth(0).showDateTimePicker(list, dayIndex);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(4);
		// Wheel item 4 is the fifth entry, day 5 in the Javadoc's terms, so confirming should look
		// up dayIndex key 5 and give row 40.
		dialog.findViewById(R.id.btn_datetime_sure).performClick();

		// The list is measured and laid out after the click so that the new selection takes effect
		// and getFirstVisiblePosition reports it.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 480);
		assertEquals(40, list.getFirstVisiblePosition());
	}
}
