package com.garrebex.vlj_common.util;

import android.util.Log;

/**
 * Static logger over android.util.Log. Every line goes out under the tag given to init(); the
 * two-string forms put their first string in front of the message as a label.
 */
public final class LogUtil {

	/**
	 * ログのタグ
	 */
	private static String sTag;

	/**
	 * Static use only.
	 */
	private LogUtil() {
		// 何もしない
	}

	/**
	 * タグを設定する。
	 *
	 * @param tag ログのタグ
	 */
	public static void init(String tag) {
		// Until this runs, sTag is null and every call passes a null tag to Log.
		sTag = tag;
	}

	public static void v(String msg) {
		Log.v(sTag, msg);
	}

	public static void v(String label, String msg) {
		// Example: v("id", "5") logs "id : 5".
		Log.v(sTag, label + " : " + msg);
	}

	public static void d(String msg) {
		Log.d(sTag, msg);
	}

	public static void d(String label, String msg) {
		Log.d(sTag, label + " : " + msg);
	}

	public static void i(String msg) {
		Log.i(sTag, msg);
	}

	public static void w(String msg) {
		Log.w(sTag, msg);
	}

	public static void w(String label, String msg) {
		Log.w(sTag, label + " : " + msg);
	}

	public static void e(String msg) {
		Log.e(sTag, msg);
	}

	public static void e(String label, String msg) {
		Log.e(sTag, label + " : " + msg);
	}

	/**
	 * Unlike the label forms, msg goes out unchanged and tr is passed so its stack trace is
	 * logged.
	 */
	public static void e(String msg, Throwable tr) {
		Log.e(sTag, msg, tr);
	}
}
