/*
 * Reads service menus from string-array resources and returns the list for a user type. The first
 * getServiceList call has initService fill a static map with one list per user type, in normal and
 * 国包 forms, each built by loadSvcItem, and later calls reuse that map. The choice then rests on
 * the user type and on whether gbTag equals UserType.GB_USER_TYPE.
 */
package com.valvalio.zt4android.utils;

import android.content.Context;
import android.util.Log;

import com.valvalio.zt4android.activity.R;
import com.valvalio.zt4android.constant.C.UserType;
import com.valvalio.zt4android.domain.ServiceItem;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LoadUserRight {
	private static Map<String, List<ServiceItem>> svcListMap = null;

	private static void initService(Context context) {
		svcListMap = new HashMap<String, List<ServiceItem>>();
		svcListMap.put(UserType.COMMON_USER, loadSvcItem(R.array.common, context));
		svcListMap.put(UserType.UNICOM_USER, loadSvcItem(R.array.unicom, context));
		svcListMap.put(UserType.TELECOM_USER, loadSvcItem(R.array.telecom, context));
		svcListMap.put(UserType.CMCOM_USER, loadSvcItem(R.array.cmcom, context));
		/**国包*/
		svcListMap.put(UserType.COMMON_GB_USER, loadSvcItem(R.array.common_gb, context));
		svcListMap.put(UserType.UNICOM_GB_USER, loadSvcItem(R.array.unicom_gb, context));
		svcListMap.put(UserType.TELECOM_GB_USER, loadSvcItem(R.array.telecom_gb, context));
		svcListMap.put(UserType.CMCOM_GB_USER, loadSvcItem(R.array.cmcom_gb, context));
	}

	private static List<ServiceItem> loadSvcItem(int arrayID, Context context) {
		List<ServiceItem> servList = null;
		// The outer array lists names of further array resources, one per service, which
		// ResourceUtil.getArrayId turns into ids.
		String[] servNames = context.getResources().getStringArray(arrayID);
		if (servNames != null) {
			servList = new LinkedList<ServiceItem>();
			for (int i = 0; i < servNames.length; i++) {
				String svcname=servNames[i];
				int svcid=ResourceUtil.getArrayId(svcname);
				// Each per-service array holds, in order, a drawable name, the service name, the
				// operation type, the operation content and a needLogin flag.
				String[] itemAttrs = context.getResources().getStringArray(svcid);
				if (itemAttrs != null && itemAttrs.length > 0) {
					try {
						ServiceItem item = new ServiceItem();
						item.setIconId(ResourceUtil.getDrawableId(itemAttrs[0]));
						item.setServName(itemAttrs[1]);
						item.setOperType(itemAttrs[2]);
						item.setOperContent(itemAttrs[3]);
						// Only the exact, case-sensitive text true sets needLogin; an array with
						// fewer than five entries throws before add, so that service is logged and
						// left out.
						item.setNeedLogin(itemAttrs[4].equals("true"));
						servList.add(item);
					} catch (ArrayIndexOutOfBoundsException e) {
						Log.e("UserRight.getServiceList",
								"please check array.xml item ["+ servNames[i] + "] missing param.");
					}
				}
			}
		}
		return servList;
	}

	public static List<ServiceItem> getServiceList(final String userType,final String gbTag,
			final Context context) {
		// The map is built once, so the context is used only on this first call.
		if (svcListMap == null)
			initService(context);
		List<ServiceItem> servList = null;
		// userType must not be null, as equals is called on it; any type other than the three
		// operators falls to the common lists.
		if (userType.equals(UserType.UNICOM_USER)) {
			// Only the exact string "1" chooses the 国包 list; a null or other gbTag chooses the
			// normal list.
			if(UserType.GB_USER_TYPE.equals(gbTag)){
				servList = svcListMap.get(UserType.UNICOM_GB_USER);
			}else{
				servList = svcListMap.get(UserType.UNICOM_USER);
			}
			
		} else if (userType.equals(UserType.TELECOM_USER)) {
			if(UserType.GB_USER_TYPE.equals(gbTag)){
				servList = svcListMap.get(UserType.TELECOM_GB_USER);
			}else{
				servList = svcListMap.get(UserType.TELECOM_USER);
			}
			
		} else if (userType.equals(UserType.CMCOM_USER)) {
			if(UserType.GB_USER_TYPE.equals(gbTag)){
				servList = svcListMap.get(UserType.CMCOM_GB_USER);
			}else{
				servList = svcListMap.get(UserType.CMCOM_USER);
			}
			
		} else {
			if(UserType.GB_USER_TYPE.equals(gbTag)){
				servList = svcListMap.get(UserType.COMMON_GB_USER);
			}else{
				servList = svcListMap.get(UserType.COMMON_USER);
			}
			
		}
		// The returned list is the cached map entry itself, so changes a caller makes to it show
		// in later results.
		return servList;
	}
}
