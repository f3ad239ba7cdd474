package com.valvalio.zt4android.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期 小工具类
 */
public class DateUtils {

	public static final String DEFAULT_MONTH_PATTERN = "yyyy年MM月";

	/**
	 * 取相对某时间偏移若干月的月份字符串
	 * @param millis 时间
	 * @param pattern 格式，为空时用 yyyy年MM月
	 * @param monthOffset 月份偏移(0本月,-1上月...)
	 * @return
	 */
	public static String getMonthStr(long millis, String pattern, int monthOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// The day is fixed to 1 first, so the result is always the 1st of the target month.
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		// Offsets cross year boundaries. For example, January with -1 gives December of the
		// previous year.
		calendar.add(Calendar.MONTH, monthOffset);
		return new SimpleDateFormat(pattern == null ? DEFAULT_MONTH_PATTERN : pattern,
				Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 取当前时间的字符串
	 * @param pattern 格式
	 * @return
	 */
	public static String getDataStr(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}
}
