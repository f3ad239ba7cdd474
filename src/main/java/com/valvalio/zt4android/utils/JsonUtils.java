/*
 * Copies between JSON objects and beans by reflection over public accessors, deriving each key by
 * dropping the get, set or is prefix and lowercasing the next letter.
 */
package com.valvalio.zt4android.utils;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON与JavaBean互转(按属性名)
 */
public class JsonUtils {

	/**
	 * JSON对象转为JavaBean：键名对应的setter被调用
	 * @param clz
	 * @param json
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public static Object toJavaBean(Class clz, JSONObject json) throws Exception {
		// Requires a public no-argument constructor. For example, setProductName reads the key
		// productName; absent or JSON-null keys are skipped, so the field keeps its default.
		Object bean = clz.newInstance();
		for (Method method : clz.getMethods()) {
			String name = method.getName();
			if (!name.startsWith("set") || name.length() < 4
					|| method.getParameterTypes().length != 1) {
				continue;
			}
			String key = propertyName(name.substring(3));
			if (!json.has(key) || json.isNull(key)) {
				continue;
			}
			Class<?> type = method.getParameterTypes()[0];
			if (type == String.class) {
				method.invoke(bean, json.getString(key));
			} else if (type == int.class || type == Integer.class) {
				method.invoke(bean, json.getInt(key));
			} else if (type == long.class || type == Long.class) {
				method.invoke(bean, json.getLong(key));
			} else if (type == double.class || type == Double.class) {
				method.invoke(bean, json.getDouble(key));
			} else if (type == float.class || type == Float.class) {
				// org.json has no float getter, so the value is read as a double and narrowed.
				method.invoke(bean, (float) json.getDouble(key));
			} else if (type == boolean.class || type == Boolean.class) {
				// Setters with any other parameter type are skipped without error; a value that
				// cannot be converted throws JSONException.
				method.invoke(bean, json.getBoolean(key));
			}
		}
		return bean;
	}

	/**
	 * JavaBean转为JSON对象：getter的属性名为键
	 * @param bean
	 * @return
	 * @throws Exception
	 */
	public static JSONObject toJSON(Object bean) throws Exception {
		JSONObject json = new JSONObject();
		for (Method method : bean.getClass().getMethods()) {
			String name = method.getName();
			if (method.getParameterTypes().length != 0 || name.equals("getClass")) {
				continue;
			}
			String property;
			if (name.startsWith("get") && name.length() > 3) {
				property = name.substring(3);
			} else if (name.startsWith("is") && name.length() > 2
					&& method.getReturnType() == boolean.class) {
				property = name.substring(2);
			} else {
				continue;
			}
			Object value = method.invoke(bean);
			// Null values are left out, so they never appear as keys.
			if (value != null) {
				json.put(propertyName(property), value);
			}
		}
		return json;
	}

	/**
	 * JavaBean列表转为JSON数组
	 * @param list
	 * @return
	 * @throws Exception
	 */
	public static JSONArray toJSONArray(List<?> list) throws Exception {
		JSONArray array = new JSONArray();
		for (Object bean : list) {
			array.put(toJSON(bean));
		}
		return array;
	}

	/**
	 * Callers always pass at least one character, because each prefix check requires a longer
	 * method name.
	 */
	private static String propertyName(String name) {
		return Character.toLowerCase(name.charAt(0)) + name.substring(1);
	}
}
