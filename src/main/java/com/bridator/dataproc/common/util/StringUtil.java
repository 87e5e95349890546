/*
 * Null-tolerant emptiness checks, plus a helper that pads or truncates a string to a fixed width.
 */
package com.bridator.dataproc.common.util;

/**
 * 字符串工具类
 */
public class StringUtil {

	/**
	 * 去掉首尾空格后不为空
	 */
	public static boolean isNotTrimEmpty(String str) {
		return str != null && str.trim().length() > 0;
	}

	/**
	 * 不为null且不为空串
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && str.length() > 0;
	}

	/**
	 * 数组不为null且至少有一个元素
	 */
	public static boolean isNotEmpty(String[] array) {
		return array != null && array.length > 0;
	}

	/**
	 * 为null、空串或只含空白
	 */
	public static boolean isBlank(String str) {
		return !isNotTrimEmpty(str);
	}

	/**
	 * 字符串长度，null为0
	 */
	public static int getStrLength(String str) {
		return str == null ? 0 : str.length();
	}

	/**
	 * 截取或补齐到指定长度：超长截断，不足在右边用pad补齐；null按空串处理
	 */
	public static String subOrAddStr(String value, int len, String pad) {
		String str = value == null ? "" : value;
		if (str.length() >= len) {
			// For a negative len this branch is always taken, and Math.max turns it into an empty
			// result instead of an exception.
			return str.substring(0, Math.max(len, 0));
		}
		StringBuilder sb = new StringBuilder(str);
		// Whole pad strings are appended and can overshoot, so the result is cut back to len; for
		// example, "ab", 5, "xy" becomes "abxyxy" and then "abxyx".
		while (sb.length() < len) {
			sb.append(pad);
		}
		return sb.substring(0, len);
	}
}
