package com.garrebex.vlj_common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the app's preferences file "grammer" (the file the screens read directly,
 * too). SharedPreferences is safe to use from any thread: a put is visible to every later get at
 * once, and apply() writes it to disk in the background, so no caller waits on the disk.
 */
public final class SPUtils {

	/**
	 * プリファレンスファイル名
	 */
	private static final String PREF_NAME = "grammer";

	/**
	 * Null until init; any get or put before init throws NullPointerException.
	 */
	private static SharedPreferences sPreferences;

	private SPUtils() {
		// 何もしない
	}

	/**
	 * 初期化(Application#onCreateで呼ぶこと)
	 *
	 * @param context {@link Context}
	 */
	public static void init(Context context) {
		// MODE_PRIVATE keeps the file readable only by this app.
		sPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(String key, String defValue) {
		return sPreferences.getString(key, defValue);
	}

	public static void putString(String key, String value) {
		// Each put opens its own editor for one value, so several puts are separate writes.
		sPreferences.edit().putString(key, value).apply();
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return sPreferences.getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		sPreferences.edit().putBoolean(key, value).apply();
	}

	public static int getInt(String key, int defValue) {
		return sPreferences.getInt(key, defValue);
	}

	public static void putInt(String key, int value) {
		sPreferences.edit().putInt(key, value).apply();
	}

	public static long getLong(String key, long defValue) {
		return sPreferences.getLong(key, defValue);
	}

	public static void putLong(String key, long value) {
		sPreferences.edit().putLong(key, value).apply();
	}

	/**
	 * 全て削除する。呼び出し元はワーカースレッドなので、ディスクへの書き込みまで待つ(commit)。
	 */
	public static void clear() {
		// Removes every key of the file, not only the ones written through this class.
		sPreferences.edit().clear().commit();
	}
}
