/*
 * Checks that the fourth entry of the gb_area and select_package string arrays is an intent action
 * that resolves to an activity whose class name is that same string.
 */
package com.valvalio.zt4android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GBExchangeDetailActivityTest {

	/** 宫格以数组第4项为action启动界面(intent.setAction(operContent)) */
	@Test
	public void gridActionsOpenTheirScreens() {
		Context app = RuntimeEnvironment.getApplication();
		for (int array : new int[] {R.array.gb_area, R.array.select_package}) {
			// Index 3 is the fourth item of the array.
			String action = app.getResources().getStringArray(array)[3];
			Intent intent = new Intent().setAction(action);
			// Resolving fails the test if no activity declares this action.
			assertEquals(action, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		}
	}
}
