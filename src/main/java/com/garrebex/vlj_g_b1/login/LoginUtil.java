/*
 * Builds a login id from ANDROID_ID followed by the telephony device id when that is non-empty.
 */
package com.garrebex.vlj_g_b1.login;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public final class LoginUtil {
    private LoginUtil() {
    }

    public static String createLoginId(final Context context) {
        final StringBuilder sb = new StringBuilder();

        final String android = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // StringBuilder.append writes the text "null" if ANDROID_ID comes back null.
        sb.append(android);

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // getDeviceId needs the READ_PHONE_STATE permission.
        final String deviceId = tm.getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) sb.append(deviceId);

        return sb.toString();
    }
}
