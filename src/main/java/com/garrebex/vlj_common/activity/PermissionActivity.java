/*
 * Runs the runtime-permission flow in its own activity and hands a PermissonCheckResult back
 * through setResult. The caller passes a permission list under PERMISSIONs. onCreate marks each
 * entry RESULT_DISALLOW in resultMap and calls permissionCheck(true), which finishes at once if
 * the checked permission is already granted and otherwise shows the system request. The answer
 * arrives in onRequestPermissionsResult, which re-reads the grant state, updates the map and calls
 * permissionCheck(false); that call always ends in result() and finish(). A per-permission denial
 * counter in SharedPreferences turns a repeated silent denial into RESULT_NOT_SURE.
 */
package com.garrebex.vlj_common.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Asks for runtime permissions one at a time and returns a single PermissonCheckResult for the
 * first permission of the list, the one that was asked for.
 */
public class PermissionActivity extends FragmentActivity{

    /** Permission関連返却キー */
    public static final String PERMISSION_RESULT = "permisson_result";
    /** Permission関連要求配列キー */
    public static final String PERMISSIONs = "permissions";
    /** カウンター */
    public static final String KEY_PERMISSION_DENIED_COUNT_OF = "permission_denied_count_of.";
    /** 権限を許可 */
    public static final int RESULT_ALLOW = 0;
    /** 権限を拒否 */
    public static final int RESULT_DISALLOW = 1;
    /** 権限を許可されたか不明 */
    public static final int RESULT_NOT_SURE = 2;

    /** Runtime Permission */
    private static final int REQUEST_CODE_PERMISSIONS = 111;
    /** Permissionチェック対象リスト */
    private ArrayList<String> permissionList;
    /** Permissionごとのチェック結果 */
    private SimpleArrayMap<String, Integer> resultMap;

    /**
     * 要求された権限のチェックを開始
     * @param savedInstanceState Bundle
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The runtime request API exists only from API 23. Below that the activity ends with
        // RESULT_OK and no data intent, so the caller receives no PERMISSION_RESULT extra.
        if (Build.VERSION.SDK_INT < 23) {
            setResult(RESULT_OK);
            finish();
            return;
        }
        // result() reads element 0 of this list, so the list needs at least one entry.
        permissionList = getIntent().getStringArrayListExtra(PERMISSIONs);
        // 要求した数だけマップ
        resultMap = new SimpleArrayMap<>();
        for (String permission : permissionList) {
            resultMap.put(permission, RESULT_DISALLOW);
        }
        permissionCheck(true);
    }

    /**
     * パーミッションのチェック
     * @param isFirst 一番最初かどうか
     */
    @TargetApi(23)
    private void permissionCheck(final boolean isFirst) {
        // isAllPermissionClear stays true only if the checked permission is already granted. In
        // that case no dialog is shown and result() finishes at once; otherwise the activity waits
        // for onRequestPermissionsResult.
        boolean isAllPermissionClear = true;
        if (isFirst) {
            for (String permission : permissionList) {
                // Only entries still marked DISALLOW are checked. On the first pass that is the
                // first entry, and the break stops the loop after it.
                if (resultMap.get(permission) == RESULT_DISALLOW) {
                    int result = PermissionChecker.checkSelfPermission(PermissionActivity.this,
                            permission);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        // 権限が許可されていないものがあることを報告
                        isAllPermissionClear = false;
                        // 権限が許可されていなければ許可要求
                        requestPermissions(new String[] { permission }, REQUEST_CODE_PERMISSIONS);
                    }
                    else {
                        // 有効なら許可
                        resultMap.put(permission, RESULT_ALLOW);
                    }
                    break;
                }
            }
            if (isAllPermissionClear) {
                // 全ての権限が既に許可されている場合は終了
                result();
            }
        }
        else {
            // Reached from onRequestPermissionsResult after the map has been updated, so the
            // result is returned without another check.
            result();
        }
    }

    /** 結果返却 */
    private void result() {
        // RESULT_OK is set whatever the outcome; the caller reads result.result to tell ALLOW,
        // DISALLOW or NOT_SURE apart.
        Intent intent = new Intent();
        PermissonCheckResult result = new PermissonCheckResult();
        // Only the first permission of the list is reported: permissionCheck asks for it alone.
        result.permission = permissionList.get(0);
        result.result = resultMap.get(result.permission);
        intent.putExtra(PERMISSION_RESULT, result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 権限要求の結果を受け取る
     * @param requestCode int
     * @param permissions {@literal @}NonNull String[]
     * @param grantResults {@literal @}NonNull int[]
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final @NonNull String[] permissions,
                                           final @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSIONS:
                // The platform delivers empty arrays when the request is interrupted. The map
                // still holds DISALLOW, so that outcome is reported.
                if (permissions.length == 0) {
                    permissionCheck(false);
                    break;
                }
                // Decides whether the stored denial counter for this permission is wiped after the
                // branches below; only the target-23 silent-denial path keeps it.
                boolean clearDeniedFlag = true;
                // The grant state is read again from the system rather than taken from
                // grantResults.
                int result = PermissionChecker.checkSelfPermission(PermissionActivity.this,
                        permissions[0]);
                if (result != PackageManager.PERMISSION_GRANTED) {
                    // True when the user denied without choosing not to be asked again; that case
                    // is reported as a plain DISALLOW.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(PermissionActivity.this,
                            permissions[0])) {
                        Log.v("test", "type1");
                        // 「今後表示しない」がチェックされていないので、拒否として結果を返却
                        permissionCheck(false);
                    }
                    else {
                        Log.v("test", "type2");
                        // 許可が拒否されているか、あるいは、「今後表示しない」がチェックされている
                        int targetSdkVersion = getTargetSdkVersion();
                        if (targetSdkVersion <= 22) {
                            permissionCheck(false);
                        }
                        else if (targetSdkVersion == 23) {
                            // 拒否回数を記録し、2回目以降は「許可されたか不明」とする
                            String key = KEY_PERMISSION_DENIED_COUNT_OF + permissions[0];
                            SharedPreferences pref = getSharedPreferences("grammer", Context.MODE_PRIVATE);
                            int deniedCount = pref.getInt(key, 0);
                            // Example: the first silent denial reads 0, so the result stays
                            // DISALLOW and 1 is stored. The next silent denial reads 1, so
                            // NOT_SURE is reported and 2 is stored.
                            if (deniedCount > 0) {
                                resultMap.put(permissions[0], RESULT_NOT_SURE);
                            }
                            // The cap keeps deniedCount + 1 from overflowing into a negative
                            // count.
                            if (deniedCount < Integer.MAX_VALUE) {
                                pref.edit().putInt(key, deniedCount + 1).commit();
                            }
                            clearDeniedFlag = false;
                            permissionCheck(false);
                        }
                        else {
                            permissionCheck(false);
                        }
                    }
                }
                else {
                    Log.v("test", "type3");
                    resultMap.put(permissions[0], RESULT_ALLOW);
                    permissionCheck(false);
                }
                // A grant, a denial with rationale, or any target other than 23 clears the
                // counter. NOT_SURE therefore needs consecutive silent denials.
                if (clearDeniedFlag) {
                    String key = KEY_PERMISSION_DENIED_COUNT_OF + permissions[0];
                    // This must name the same preferences file as the counter write above, or the
                    // count would not be cleared.
                    SharedPreferences pref = getSharedPreferences("grammer", Context.MODE_PRIVATE);
                    pref.edit().remove(key).commit();
                }
                break;
            default:
        }
    }

    /**
     * @return アプリケーションのターゲットとするAndroid SDK バージョン
     */
    private int getTargetSdkVersion() {
        PackageManager pm = getPackageManager();
        // Stays -1 if the lookup throws.
        int targetSdkVersion = -1;
        try {
            // アプリケーション情報を取得する
            ApplicationInfo app_info = pm.getApplicationInfo(getPackageName(), 0);
            targetSdkVersion = app_info.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return targetSdkVersion;
    }

    /** パーミッションチェック結果クラス */
    public static class PermissonCheckResult implements Serializable {

        /**
         * permission holds the first entry of the request list, and result holds RESULT_ALLOW,
         * RESULT_DISALLOW or RESULT_NOT_SURE. The class is Serializable so it can travel as an
         * Intent extra.
         */
        public String permission;
        public int result;
    }

}
