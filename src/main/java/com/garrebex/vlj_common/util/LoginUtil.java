/*
 * Returns the device's ANDROID_ID as the login ID and migrates a stored key to it once.
 */
package com.garrebex.vlj_common.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class LoginUtil {

	private LoginUtil() {
		// 何もしない
	}

	/**
	 * loginID(ANDROID_ID)を取得する。
	 * 
	 * @param c {@link Context}
	 * @return ANDROID_ID
	 */
	public static String createLoginId(Context c) {
		String ANDROID_ID = Settings.Secure.getString(c.getContentResolver(),
				Settings.Secure.ANDROID_ID);
        //すでにログインIDが設定されていて、まだ切替済みでない場合、ログインIDをANDROID_IDで更新する。
        String nowKey = SPUtils.getString("key_id", "");
        // Only an existing, non-empty key_id is overwritten, and change_key_id_flag limits this to
        // once; with no stored key, nothing is written.
        if (!TextUtils.isEmpty(nowKey) && !SPUtils.getBoolean("change_key_id_flag", false)) {

            SPUtils.putString("key_id", ANDROID_ID);
            SPUtils.putBoolean("change_key_id_flag", true);
        }
        return ANDROID_ID;
	}
}
