/*
 * Checks whether a screen, given by its simple class name, is listed in the refresh_activity
 * string array; the array is read once, on the first check, and kept in a shared static list.
 * refreshTag is a separate shared flag that starts as "N".
 */
package com.valvalio.zt4android.utils;

import android.content.Context;

import com.valvalio.zt4android.activity.R;

import java.util.Arrays;
import java.util.List;

public class SvcHeadRefreshUtil {

	public static List<String> refreshActivities  = null;
	
	private static String refreshTag = "N";
	
	public static String getRefreshTag() {
		return refreshTag;
	}
	
	public static void setRefreshTag(String refreshTag) {
		SvcHeadRefreshUtil.refreshTag = refreshTag;
	}
	
	private static void init(Context context){
		String[] itemAttrs = context.getResources().getStringArray(R.array.refresh_activity);
		refreshActivities = Arrays.asList(itemAttrs);
	}
	
	public static boolean isNeedRefreshActivity(Context context, String simpleName){
		if(refreshActivities == null){
			init(context);
		}
		if(refreshActivities != null){
			return refreshActivities.contains(simpleName);
		}else{
			return true;
		}
	}
}
