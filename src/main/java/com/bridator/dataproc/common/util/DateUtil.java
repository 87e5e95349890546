/*
 * Formats the current time with any pattern, and checks whether at least a given number of minutes
 * separate two timestamps written in the fixed yyyy-MM-dd HH:mm:ss layout.
 */
package com.bridator.dataproc.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具类
 */
public class DateUtil {

	//时间戳格式
	private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 按格式取当前时间
	 */
	public static String getNow(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	/**
	 * 两个 yyyy-MM-dd HH:mm:ss 时间之间已满 minutes 分钟时返回true
	 */
	public static boolean isAllowExecute(String lastTime, int minutes, String nowTime) {
		// Built per call, so concurrent callers never share formatter state.
		SimpleDateFormat sdf = new SimpleDateFormat(DATETIME_PATTERN);
		try {
			long diff = sdf.parse(nowTime).getTime() - sdf.parse(lastTime).getTime();
			// The 60L makes the product a long, so large minute counts cannot overflow int; for
			// example, 5 minutes needs a gap of at least 300000 ms.
			return diff >= minutes * 60L * 1000L;
		} catch (ParseException e) {
			// An unparsable time counts as not allowed.
			return false;
		}
	}
}
