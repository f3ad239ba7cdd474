/*
 * Looks up resource ids by name through reflection on the generated R classes, and reads raw dimen
 * numbers.
 */
package com.valvalio.zt4android.utils;

import android.content.Context;
import android.util.TypedValue;

import com.valvalio.zt4android.activity.R;

/**
 * 按名称取资源编号
 */
public class ResourceUtil {

	public static int getArrayId(String name) {
		return getId(R.array.class, name);
	}

	public static int getDrawableId(String name) {
		return getId(R.drawable.class, name);
	}

	private static int getId(Class<?> clz, String name) {
		try {
			return clz.getField(name).getInt(null);
		} catch (Exception e) {
			// An unknown name returns 0, which is not a valid resource id.
			return 0;
		}
	}

	/**
	 * 取dimen在xml中定义的数值(不换算单位)
	 * @param context
	 * @param dimenRes
	 * @return
	 */
	public static float getXmlDef(Context context, int dimenRes) {
		TypedValue value = new TypedValue();
		context.getResources().getValue(dimenRes, value, true);
		// The unit is dropped: a dimen of 16dp gives 16.
		return TypedValue.complexToFloat(value.data);
	}
}
