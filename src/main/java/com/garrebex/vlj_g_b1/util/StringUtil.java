/*
 * Null-aware string helpers: isMatch counts two nulls as equal, and isEmpty treats null as empty.
 */
package com.garrebex.vlj_g_b1.util;

public class StringUtil {
	private StringUtil() {}

	public static boolean isMatch(String main, String check) {
		return main == null ? check == null : main.equals(check);
	}
	
	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}
}
