/*
 * Static helpers for app version info, string resource lookup, zero padding, signature matching,
 * network checks and bitmap scaling, plus a rate limiter for input attempts. The limiter keeps
 * failure times in a static list that lasts only as long as the process, and keeps the lockout
 * start time in shared preferences under failure_start_time. Callers check isFailureTimes before
 * an attempt and call setFailureTimes after each failure; clearFailureTimes resets both stores.
 * The limits come from string resources, each with a default used when the string is empty.
 */
package com.garrebex.vlj_common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.garrebex.vlj_g_b1.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class Utils {

    /**
     * Failure timestamps in epoch milliseconds, oldest first, shared by every caller in the
     * process and not persisted.
     */
    private static ArrayList<Long> mFailureTimeArray = new ArrayList<Long>();

    private static boolean isFailure = false;

    /**
     * アプリケーションのバージョンコードを取得
     *
     * @param context コンテキスト
     * @return versionCode
     */
    public static String getApplicationVersionCode(Context context) {

        String version = null;

        PackageManager packageManager = context.getPackageManager();

        // If the app's own package cannot be found, the result is "0" instead of an exception.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            int versionCode = packageInfo.versionCode;
            version = String.valueOf(versionCode);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0";
        }
        return version;
    }

    /**
     * アプリケーションのバージョン名を取得
     *
     * @param context コンテキスト
     * @return versionName
     */
    public static String getApplicationVersionName(Context context) {

        String version = null;

        PackageManager packageManager = context.getPackageManager();

        // Same lookup as for the version code, with the same "0" fallback.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_ACTIVITIES);

            version = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            version = "0";
        }
        return version;
    }

    /**
     * 文字列を文字列リソースに変換
     *
     * @param context  コンテキスト
     * @param initCode 文字列
     * @return 文字列リソース
     */
    public static String getFromStringToResourceStr(Context context,
                                                    String initCode) {
        // getIdentifier returns 0 when no string resource has this name, and getString then throws
        // Resources.NotFoundException.
        int resId = context.getResources().getIdentifier(initCode, "string",
                context.getPackageName());
        return context.getResources().getString(resId);
    }

    /**
     * 1桁の数値を2桁の文字列に変換
     *
     * @param p 数値
     * @return 2桁の文字列
     */
    public static String getPadding2(int p) {
        // Example: 7 gives "07", while 12 stays "12".
        return (p < 10) ? "0" + p : String.valueOf(p);
    }

    /**
     * 署名チェック（先頭の署名のみ比較する）
     *
     * @param context      コンテキスト
     * @param sSerchSignin 比較する署名文字列
     * @return 署名が一致する場合true
     */
    public static boolean isCheck(Context context, String sSerchSignin) {
        PackageManager pm;
        PackageInfo sig;
        pm = context.getPackageManager();
        try {
            sig = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Only the first signature is compared, in its toCharsString form; a mismatch or a
            // failed lookup returns false.
            if (0 < sig.signatures.length) {
                if (sSerchSignin.equals(sig.signatures[0].toCharsString())) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("Utils#isCheck", e);
        }
        return false;
    }

    /**
     * 通信を行うかの判定を行う。
     *
     * @param context コンテキスト
     * @return true 可 false 現在ネットワークが接続されていない。
     */
    public static boolean isConnectionJudge(Context context) {

        //通信を行うかの判定
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // アクティブなネットワーク情報を取得
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // No active network yields false; otherwise the result is whether that network is
        // connected.
        if (ni == null) {
            // ネットワークに接続されていない
            return false;

        }

        // ネットワークに接続されている
        return ni.isConnected();
    }

    /**
     * 解像度差による画像のスケール変更を行う。
     *
     * @param activity Activity
     * @param src      変更Bitmap画像
     * @return Bitmap 変更後のBitmapの値
     */
    public static Bitmap scaleChange(Activity activity, Bitmap src) {

        if (src == null) {
            return null;
        }
        Matrix matrix = new Matrix();

        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // The scale is density minus 0.5, never below 1: density 3.0 gives 2.5x, while 1.5 or
        // lower leaves the size unchanged.
        float per = metrics.density - 0.5f;

        if (per < 1) {
            per = 1;
        }

        matrix.postScale(per, per);

        int srcWidtn = src.getWidth();
        int srcHeight = src.getHeight();
        // Scales the whole source with filtering on for smoother output.
        return Bitmap.createBitmap(src, 0, 0, srcWidtn, srcHeight, matrix, true);
    }

    /**
     * ネクサス7上のみリスト画面に対しスケール変更を行う。
     *
     * @param activity Activity
     * @param src      変更Bitmap画像
     * @return Bitmap 変更後のBitmapの値
     */
    public static Bitmap scaleChangeNexus7(Activity activity, Bitmap src) {

        if (src == null) {
            return null;
        }
        Matrix matrix = new Matrix();

        // Fixed 2x scale, whatever the display.
        float per = 2.0f;

        matrix.postScale(per, per);

        int srcWidtn = src.getWidth();
        int srcHeight = src.getHeight();
        return Bitmap.createBitmap(src, 0, 0, srcWidtn, srcHeight, matrix, true);
    }

    /**
     * 入力失敗時刻を記録する。一定時間を経過した失敗記録は削除する。
     */
    public static void setFailureTimes(Context context) {
        Long nowTime = new Date().getTime();

        LogUtil.v("retry", "setFailureTimes");

        if (null == mFailureTimeArray) {
            mFailureTimeArray = new ArrayList<Long>();
        }

        // 一定時間経過後再度入力試行する。
        long authProhibitionMillisecond = getAuthProhibitionMillisecond(context);
        // 失敗開始時刻が保存されている
        long failureStartTime = SPUtils.getLong("failure_start_time", 0);
        // A lockout that began more than the prohibition time ago is lifted first, which clears
        // both the list and the stored start time.
        if (failureStartTime != 0 && (authProhibitionMillisecond + failureStartTime) < nowTime) {
            LogUtil.v("retry", "setFailureTimes clearFailureTimes");
            clearFailureTimes();
        }

        // 失敗回数がどれだけ保存されているか確認する
        if (0 == mFailureTimeArray.size()) {
            // 保存されていない場合何もしない
        } else {
            // (root[0] + 指定された時間) < 現在の時間の場合、全て削除
            long authFailureMillisecond = getAuthFailureMillisecond(context);
            // The oldest entry anchors the window: once it is older than the failure interval, all
            // entries are dropped, not just the stale ones, and then the new failure is appended.
            // Example with the 60 s default: failures at 0, 10 and 20 s followed by one at 70 s
            // leave only the 70 s entry.
            long firstFailureTime = mFailureTimeArray.get(0);
            if ((firstFailureTime + authFailureMillisecond) < nowTime) {
                LogUtil.v("retry",
                        "(firstFailureTime + authFailureMillisecond) < nowTime : "
                                + ((firstFailureTime + authFailureMillisecond) < nowTime));
                clearFailureTimes();
            }
        }

        // 保存
        mFailureTimeArray.add(nowTime);

    }

    /**
     * 失敗回数確認。保存されている入力失敗の回数と時刻から、試行が行えるか判定する。
     * 本メソッドを試行前に実行し、trueならば試行可、falseならば試行不可。
     *
     * @return 可能 : true -- 不可能 : false
     */
    public static boolean isFailureTimes(Context context) {
        LogUtil.v("retry", "isFailureTimes");
        Long nowTime = new Date().getTime();

        // A null list means nothing is recorded, so the final return allows the attempt.
        if (null == mFailureTimeArray) {
            mFailureTimeArray = new ArrayList<Long>();
        } else {
            // 一定時間経過後再度入力試行する。
            long authProhibitionMillisecond = getAuthProhibitionMillisecond(context);
            // 失敗開始時刻が保存されている
            long failureStartTime = SPUtils.getLong("failure_start_time", 0);
            // Same expiry as in setFailureTimes; once it clears the list, the empty check below
            // allows the attempt.
            if (failureStartTime != 0 && (authProhibitionMillisecond + failureStartTime) < nowTime) {
                LogUtil.v("retry", "setFailureTimes clearFailureTimes");
                clearFailureTimes();
            }
            // 設定回数分あるか確認
            if (0 == mFailureTimeArray.size()) {
                LogUtil.v("retry", "isFailureTimes mFailureTimeArray.size() == 0");
                // 設定した回数も到達していない
                return true;
            } else {
                int authFailureTimes = getAuthFailureTimes(context);
                // 設定回数に到達していない
                if (mFailureTimeArray.size() < authFailureTimes) {
                    LogUtil.v("retry", "isFailureTimes mFailureTimeArray.size() < authFailureTimes");
                    SPUtils.putLong("failure_start_time", 0);
                    return true;
                } else {
                    // The lockout starts at the first refused check, not at the failure that
                    // reached the limit, and later checks refuse until the prohibition time has
                    // passed. Example with defaults: after the fifth failure, the next check
                    // stores the current time and checks return false for the following 60 s.
                    if (failureStartTime == 0) {
                        LogUtil.v("retry", "isFailureTimes over first time.");
                        SPUtils.putLong("failure_start_time", Calendar.getInstance().getTimeInMillis());
                        return false;
                    } else {
                        LogUtil.v("retry", "isFailureTimes over time.");
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * プロパティから、間隔時間の許容可能な最大値を取得する。
     *
     * @param context コンテキスト
     * @return 間隔時間最大値
     */
    private static long getAuthFailureMillisecond(Context context) {
        String authFailureMillisecond = context.getString(R.string.authFailureMillisecond);
        // Defaults to 60,000 ms when the resource string is empty; a non-numeric value throws
        // NumberFormatException.
        return TextUtils.isEmpty(authFailureMillisecond) ? (60 * 1000) : Long.valueOf(authFailureMillisecond);
    }

    /**
     * プロパティから、最大失敗許容可能な回数を取得する。
     *
     * @param context コンテキスト
     * @return 許容回数
     */
    private static int getAuthFailureTimes(Context context) {
        String authFailureTimes = context.getString(R.string.authFailureTimes);
        // Defaults to 5 failures when the string is empty.
        return TextUtils.isEmpty(authFailureTimes) ? 5 : Integer.valueOf(authFailureTimes);
    }

    /**
     * プロパティから、禁止時間を取得する。
     *
     * @param context コンテキスト
     * @return 禁止時間
     */
    private static long getAuthProhibitionMillisecond(Context context) {
        String authProhibitionMillisecond = context.getString(R.string.authProhibitionMillisecond);
        // Defaults to a 60,000 ms lockout when the string is empty.
        return TextUtils.isEmpty(authProhibitionMillisecond) ? (60 * 1000) : Long.valueOf(authProhibitionMillisecond);
    }

    /**
     * 全ての失敗時間を削除する。
     */
    public static void clearFailureTimes() {
        LogUtil.v("retry", "clearFailureTimes");
        // Resets both the persisted lockout start and the in-memory list.
        SPUtils.putLong("failure_start_time", 0);
        mFailureTimeArray.clear();
    }
}
