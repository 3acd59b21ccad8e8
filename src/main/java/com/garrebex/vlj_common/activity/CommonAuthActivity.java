/*
 * Runs the login flow and the content download that follows it. A login dialog is picked from the
 * stored session periods, the credentials go to the server through ConnectionAsyncTask, and on
 * success the session and credentials are saved. The user's server data may then be restored, and
 * diff content files are fetched, checked and unzipped before showInformation is called. Each
 * asynchronous task and dialog reports back through a listener method here, and that method starts
 * the next step; dialogs carry an integer type that onMessageDialogButtonOK and
 * onMessageDialogButtonCancel use to route the flow. Steps share state through SPUtils keys
 * (SESSION_ID, VALID_PERIOD, GRACE_PERIOD, USER_ID, PWD, PWD_SIZE, key_id, isDiffDownloaded) and
 * through the mInput fields, which hold typed credentials between the login button and the server
 * reply. Subclasses supply the screens, level storage, login bean and strings.
 */
package com.garrebex.vlj_common.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.garrebex.vlj_common.connection.ConnectionAsyncTask;
import com.garrebex.vlj_common.connection.FileCheckAsyncTask;
import com.garrebex.vlj_common.connection.FileDownloadAsyncTask;
import com.garrebex.vlj_common.connection.UnZipAndMoveAsyncTask;
import com.garrebex.vlj_common.connection.UserDataDownloadAsyncTask;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.connection.bean.LevelResponse;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_common.dialog.DiffUpdateDialog;
import com.garrebex.vlj_common.dialog.LoginDialog2;
import com.garrebex.vlj_common.dialog.MessageDialog;
import com.garrebex.vlj_common.lang.CommonLocalizationManager;
import com.garrebex.vlj_common.listener.RefreshUserDataListener;
import com.garrebex.vlj_common.task.RefreshUserDataTask;
import com.garrebex.vlj_common.util.FileSizeConvertUtil;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.LoginUtil;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_common.util.Utils;
import com.garrebex.vlj_g_b1.R;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Abstract base that implements ten listener interfaces, so every task and dialog it starts calls
 * back into this one activity instance.
 */
public abstract class CommonAuthActivity extends CommonActivity implements ConnectionAsyncTask.ConnectionListener,
        FileDownloadAsyncTask.FileDownloadListener, FileCheckAsyncTask.DownloadFileCheckListener,
        UnZipAndMoveAsyncTask.UnZipFileCheckListener, LoginDialog2.LoginButtonListener,
        DiffUpdateDialog.DiffUpdateListener, MessageDialog.MessageDialogButtonListener,
        UserDataDownloadAsyncTask.UserDataDownloadListener, RefreshUserDataTask.DeleteUserDataListener,
        RefreshUserDataListener {

    private static final int DOWNLOAD_ERROR_MINUTE = 5;
    private static final int DOWNLOAD_ERROR_TIME = 10;
    /**
     * Passed as the last argument of every ConnectionAsyncTask this class starts.
     */
    protected String UA = "test";

    /**
     * Null until the first server success; after that, every later step (user data, diff check,
     * download, unzip) reads it or passes it on.
     */
    protected AuthResultBean mResultBean = null;
    /**
     * Replaced in checkContentsDownloaded by the subclass's getLevel(), which maps a level id to
     * the content version already stored.
     */
    private Map<String, Integer> classMap = new HashMap<>();

    /**
     * User information entered at login.
     */
    protected String mInputUserId;
    /**
     * Holds a SHA-512 hex digest, never the typed text: either hash(password) or the stored PWD
     * value. Cleared by saveUidPwd.
     */
    protected String mInputPassword;
    /**
     * Decides whether saveUidPwd keeps the password length in PWD_SIZE or sets it to 0.
     */
    protected boolean mInputIsSavePassword;
    protected int mInputPasswordLength;
    /**
     * Set only when a different user logs in; saveUidPwd stores it as AP_INSTANCE_ID and then
     * clears it.
     */
    private String mNewApInstanceId;

    protected ImageView topImgDummy;

    protected CommonLocalizationManager mLocalizationManager;

    /**
     * Cached copy of the isDiffDownloaded preference, refreshed in startLoginActivity and
     * diffDownload. When false, cancelling a content error finishes the activity instead of
     * showing information.
     */
    private boolean mIsDiffDownloaded;
    private ArrayList<Long> failureList;
    /**
     * Becomes true only in userDataSuccess and is reset by authSuccess(), so showInformation
     * learns whether server data was restored during this login.
     */
    private boolean mIsUserDataDownload;
    /**
     * Values set here: 1 session valid, 2 in grace period, 3 expired or content never downloaded,
     * 10 secret login, 1000 stored login id does not match this device.
     */
    protected int userAuthType;

    /**
     * For automatic login
     *
     * @return auto login
     */
    private boolean loginAutomatically(boolean isAlerted) {
        // Reads LoginId, LoginHash and LoginPasswordLength from this activity's manifest
        // meta-data; auto-login runs only when all three are present and the length is positive.
        ActivityInfo ai;
        Bundle bundle;
        try {
            ai = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            bundle = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (bundle == null) {
            return false;
        }

        String id = bundle.getString("LoginId");
        String password = bundle.getString("LoginHash");
        int passwordSize = bundle.getInt("LoginPasswordLength", 0);

        if (id != null && password != null && passwordSize > 0) {
            // After an alert, if content has already been downloaded and the session is not
            // expired, this returns true without logging in, so startLoginActivity shows no
            // dialog. getUserAuthType may also reset session preferences as a side effect.
            if (isAlerted && SPUtils.getBoolean("isDiffDownloaded", false)
                    && getUserAuthType() != 3) {
                return true;
            }
            // Start Login
            SPUtils.putString("PWD", password);
            // The hash and length are stored first because onLoginButtonOK, with isEdit false,
            // reads them back from PWD and PWD_SIZE; the empty password argument is then ignored.
            SPUtils.putInt("PWD_SIZE", passwordSize);
            onLoginButtonOK(id, "", true, false);
            return true;
        }
        return false;
    }

    protected void startLoginActivity(boolean isSecret, String mid, boolean isAlerted) {
        // Auto-login takes over the whole flow, so no dialog is shown when it succeeds.
        if (loginAutomatically(isAlerted)) {
            return;
        }
        if (!isSecret) {
            userAuthType = getUserAuthType();
        } else {
            userAuthType = 10;
        }
        mIsDiffDownloaded = SPUtils.getBoolean("isDiffDownloaded", false);
        // Until content has been downloaded once, the dialog is forced to type 3, whose cancel
        // finishes the activity.
        if (!mIsDiffDownloaded) {
            userAuthType = 3;
        }
        @SuppressWarnings("deprecation")
        LoginDialog2 newFragment = LoginDialog2.newInstance(userAuthType, isSecret, mid);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(newFragment, null);
        // Allowing state loss lets the dialog be added even after the activity has saved its
        // state, for example when a callback arrives late.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onLoginButtonOK(String userName, String password, boolean savePassword, boolean isEdit) {
        // When Utils.isFailureTimes reports false, the server is not contacted and the same path
        // as a connection failure is shown, with status "200".
        if (Utils.isFailureTimes(getApplicationContext())) {
            mInputUserId = userName;
            if (isEdit) {
                // A freshly typed password is hashed; its plain length is kept only so the field
                // can later be shown masked to the same length.
                mInputPassword = hash(password);
                mInputPasswordLength = password.length();
            } else {
                // For a saved or automatic login, the stored hash is reused as is.
                mInputPassword = SPUtils.getString("PWD", "");
                mInputPasswordLength = SPUtils.getInt("PWD_SIZE", 0);
            }
            mInputIsSavePassword = savePassword;
            connectToServer();
        } else {
            authFailure(81, "", "200");
        }
    }


    /**
     * Check User ID is difference or not.
     *
     * @return true: the same false: difference
     */
    private boolean isSameId(String userName) {
        // The default is the name itself, so with no SUCCESS_USER_ID stored any name counts as the
        // same user. Example: nothing stored, "a" gives true; stored "a", "b" gives false.
        String beforeUserId = SPUtils.getString("SUCCESS_USER_ID", userName);
        return userName.equals(beforeUserId);
    }

    /**
     * Connect to the server.
     */
    private void connectToServer() {
        ServerLoginBean bean = createServerLoginBean();
        bean.setUid(mInputUserId);
        bean.setPwd(mInputPassword);
        // A blank session id is always sent, so the server issues a new session.
        bean.setSession_id("");

        // For a user other than the last successful one, the four data lists are sent empty and a
        // fresh random instance id is attached.
        if (!isSameId(mInputUserId)) {
            bean.setLevel_list(new ArrayList<>());
            bean.setMy_word_list(new ArrayList<>());
            bean.setTraining_list(new ArrayList<>());
            bean.setWord_list(new ArrayList<>());
            mNewApInstanceId = UUID.randomUUID().toString();
            bean.setInstance_id(mNewApInstanceId);
        }

        new ConnectionAsyncTask(this, bean, this, UA).execute();
    }

    /**
     * Change Hash value
     *
     * @param input : input string
     * @return : String in converted hash value
     */
    private String hash(String input) {
        // Returns "" if SHA-512 is unavailable.
        String output = "";

        try {
            // MessageDigest
            MessageDigest md = MessageDigest.getInstance("SHA-512");
            // Update
            md.update(input.getBytes());

            // Obtain digest
            byte[] digest = md.digest();

            // Convert to the hex
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each signed byte prints as two lowercase hex digits (-1 gives "ff"), so the
                // 64-byte digest becomes 128 characters.
                String s = String.format("%02x", b);
                sb.append(s);
            }
            output = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return output;
    }

    @Override
    public void onLoginButtonCancel(int userAuthType) {
        // Types 1 and 2 (valid or grace session) ask for confirmation with dialog 1001, whose OK
        // calls loginCancel. Type 3 closes the activity. Other types (10, 1000) hide the
        // placeholder image.
        switch (userAuthType) {
            case 1:
            case 2:
                MessageDialog dialog = MessageDialog.newInstance(1001,
                        getLocalizedResourceString("C4"), getLocalizedResourceString("C38"),
                        getString(R.string.mid_10001001), 1,
                        getLocalizedResourceString("C27"), null, true);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;
            case 3:
                finish();
                break;
            default:
                topImgDummy.setVisibility(View.GONE);
                // Only the preference side effects of this call take effect; the returned type is
                // not stored.
                getUserAuthType();
                break;
        }
    }

    @Override
    public void authSuccess(AuthResultBean resultBean) {
        mResultBean = resultBean;
        // A successful reply resets the failure counter that isFailureTimes checks.
        Utils.clearFailureTimes();

        // An empty user id means no typed login is pending, so only the session is saved, not
        // credentials.
        if (!TextUtils.isEmpty(mInputUserId)) {
            if (isSameId(mInputUserId)) {
                saveSession();
                saveUidPwd();
                authSuccess();
            } else {
                // A different user needs confirmation: dialog 2000's OK calls changeUserInfo, and
                // its cancel reopens login.
                MessageDialog dialog = MessageDialog.newInstance(2000,
                        getLocalizedResourceString("C4"), getLocalizedResourceString("C44"),
                        getString(R.string.mid_10002000), 1,
                        getLocalizedResourceString("C18"), getLocalizedResourceString("C19"), true);
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
            }
        } else {
            saveSession();
            authSuccess();
        }
    }

    private void saveSession() {
        String sessionId = mResultBean.getSession_id();
        // An empty session id leaves the previous session and periods unchanged.
        if (!TextUtils.isEmpty(sessionId)) {
            long valid = mResultBean.getValid_period();
            long grace = mResultBean.getGrace_period();
            SPUtils.putString("SESSION_ID", sessionId);
            SPUtils.putLong("VALID_PERIOD", valid);
            SPUtils.putLong("GRACE_PERIOD", grace);
        }
    }

    private void authSuccess() {
        mIsUserDataDownload = false;
        // Copies USER_ID, so saveUidPwd must run first for a new id to become the successful one.
        // key_id records this device's login id, which checkLoginID later compares.
        SPUtils.putString("SUCCESS_USER_ID", SPUtils.getString("USER_ID", ""));
        SPUtils.putString("key_id", LoginUtil.createLoginId(this));
        List<LevelResponse> list = mResultBean.getLevel_list();
        // A missing level list is skipped; setLevel is not called with null.
        if (list != null) {
            setLevel(list);
        }
        userData();
    }

    private void saveUidPwd() {
        SPUtils.putString("USER_ID", mInputUserId);
        int pwd_size = SPUtils.getInt("PWD_SIZE", 0);
        StringBuilder strdot = new StringBuilder();
        for (int i = 0; i < pwd_size; i++) {
            strdot.append("@");
        }
        // Without "save password", the length is recorded as 0, but the hash below is still
        // written to PWD.
        if (mInputIsSavePassword) {
            SPUtils.putInt("PWD_SIZE", mInputPasswordLength);
        } else {
            SPUtils.putInt("PWD_SIZE", 0);
        }
        SPUtils.putBoolean("save_password", mInputIsSavePassword);
        if (!TextUtils.isEmpty(mNewApInstanceId)) {
            SPUtils.putString("AP_INSTANCE_ID", mNewApInstanceId);
        }
        SPUtils.putString("PWD", mInputPassword);
        // Clearing the inputs keeps a later reply from reusing this login's credentials.
        mInputUserId = null;
        mInputPassword = null;
        mInputIsSavePassword = false;
        mInputPasswordLength = 0;
        mNewApInstanceId = null;
    }

    private void userData() {
        // No user data on the server.
        if (mResultBean.getWord_list().isEmpty() && mResultBean.getMy_word_list().isEmpty()
                && mResultBean.getTraining_list().isEmpty()) {
            diffDownload();
        } else {
            MessageDialog dialog = MessageDialog.newInstance(1000,
                    getLocalizedResourceString("C16"), getLocalizedResourceString("C17"),
                    getString(R.string.mid_10001000), 0,
                    getLocalizedResourceString("C18"), getLocalizedResourceString("C19"), true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, null);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Prompt diff download.
     */
    @SuppressWarnings("deprecation")
    private void diffDownload() {
        mIsDiffDownloaded = SPUtils.getBoolean("isDiffDownloaded", false);
        List<DiffUrl> diff_url_list = mResultBean.getDiffurl_list();
        // No diff entries means there is nothing to fetch, so information is shown at once.
        if (diff_url_list == null || diff_url_list.size() == 0) {
            showInformation(mResultBean, mIsUserDataDownload);
        } else {
            ArrayList<DiffUrl> newDownloadList = checkContentsDownloaded(diff_url_list);
            mResultBean.setDownloadList(newDownloadList);
            // If every needed zip is already on disk, there is nothing new to download, so the
            // files go straight to checking.
            if (newDownloadList.size() == 0) {
                new FileCheckAsyncTask(this, mResultBean, this).execute();
            } else {
                // Otherwise DiffUpdateDialog shows the total size; its OK and cancel come back as
                // onButtonOK and onButtonCancel.
                String dataSize = getSumSize(newDownloadList);
                DiffUpdateDialog dialog = DiffUpdateDialog.newInstance(dataSize,
                        getString(R.string.mid_00000020), mIsDiffDownloaded);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Total size of the files to download, formatted for display.
     */
    private String getSumSize(ArrayList<DiffUrl> downloadList) {
        // A long sum avoids int overflow for large sets. Example: 1,500,000 + 500,000 bytes gives
        // 2,000,000, which is passed to fileSizeConvert.
        long totalSize = 0;
        for (DiffUrl url : downloadList) {
            totalSize += url.getFilesize();
        }
        return FileSizeConvertUtil.fileSizeConvert(totalSize);
    }

    /**
     * Check if it is necessary to download contents
     *
     * @param diff_url_list diff_url
     */
    protected ArrayList<DiffUrl> checkContentsDownloaded(List<DiffUrl> diff_url_list) {
        ArrayList<DiffUrl> returnValue = new ArrayList<>();
        classMap = getLevel();

        for (DiffUrl diffUrl : diff_url_list) {
            int dbContentsVersion = 0;
            // A level with no stored version counts as version 0, so any positive content version
            // is newer.
            if (classMap.containsKey(diffUrl.getLevel_id())) {
                dbContentsVersion = classMap.get(diffUrl.getLevel_id());
            }
            // Only newer content whose zip is not already under files/zip is queued. Example:
            // stored 3 and offered 4 with no zip gives added; the same with the zip present gives
            // skipped.
            if (diffUrl.getContent_version() > dbContentsVersion) {
                File zipFile = new File(getFilesDir(), "zip/" + diffUrl.getFilename());
                if (!zipFile.exists()) {
                    returnValue.add(diffUrl);
                }
            }
        }
        return returnValue;
    }

    @Override
    public void onButtonOK() {
        // Starts the download only while Utils.isFailureTimes reports true; otherwise it goes
        // through the same failure path as a failed download.
        if (Utils.isFailureTimes(getApplicationContext())) {
            startDownload(mResultBean);
        } else {
            downloadFailure(mResultBean);
        }
    }

    @Override
    public void onButtonCancel(boolean mIsDiffDownloaded) {
        // The flag comes from the dialog and hides the field of the same name; true shows
        // information without new content, false closes the activity.
        if (mIsDiffDownloaded) {
            showInformation(mResultBean, mIsUserDataDownload);
        } else {
            finish();
        }
    }

    @Override
    public void authFailure(int errorCode, String error_key, String statusCode) {

        MessageDialog dialog;
        FragmentTransaction ft;
        // Each dialog's type equals the error code, so the button callback knows which failure it
        // answers. Codes not listed here show nothing.
        switch (errorCode) {
            case 1:
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C28"), getString(R.string.mid_10000001),
                        0, getLocalizedResourceString("C27"), null, false);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;

            case 2:
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C29"), getString(R.string.mid_10000002),
                        0, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;

            // Code 3 zeroes both periods and reopens login directly, without a message.
            case 3:
                // Expire the stored session periods
                SPUtils.putLong("VALID_PERIOD", 0);
                SPUtils.putLong("GRACE_PERIOD", 0);
                userAuthType = getUserAuthType();
                startLoginActivity(false, getString(R.string.mid_10000003), false);
                break;

            case 4:
                // Expire the stored session periods
                SPUtils.putLong("VALID_PERIOD", 0);
                SPUtils.putLong("GRACE_PERIOD", 0);

                userAuthType = getUserAuthType();
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C30"), getString(R.string.mid_10000004),
                        1, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;

            case 5:
                // Expire the stored session periods
                SPUtils.putLong("VALID_PERIOD", 0);
                SPUtils.putLong("GRACE_PERIOD", 0);

                userAuthType = getUserAuthType();
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C31"), getString(R.string.mid_10000005),
                        1, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;

            case 6:
                userAuthType = getUserAuthType();
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C32"), getString(R.string.mid_10000006),
                        1, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;

            case 7:
                userAuthType = getUserAuthType();
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        getLocalizedResourceString("C33"), getString(R.string.mid_10000007),
                        1, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;
            // Code 81 first adds a failure, then shows C40 with the status code, or C50 once
            // isFailureTimes reports false.
            case 81:
                userAuthType = getUserAuthType();
                Utils.setFailureTimes(getApplicationContext());
                if (Utils.isFailureTimes(getApplicationContext())) {
                    String strResult = getLocalizedResourceString("C40");
                    strResult = strResult.replaceAll("XXX", statusCode);
                    dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                            strResult, getString(R.string.mid_10000081),
                            1, getLocalizedResourceString("C27"), null, true);
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, null);
                    ft.commitAllowingStateLoss();
                } else {
                    dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                            getLocalizedResourceString("C50"), getString(R.string.mid_10000081),
                            1, getLocalizedResourceString("C27"), null, true);
                    ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, null);
                    ft.commitAllowingStateLoss();
                }
                break;

            case 90:
                userAuthType = getUserAuthType();
                // An empty status code falls back to the error code itself. Example: code 90 with
                // "" gives "XXX" replaced by "90".
                String tempStatusCode = TextUtils.isEmpty(statusCode) ? String.valueOf(errorCode) : statusCode;
                String strResult = getLocalizedResourceString("C34");
                strResult = strResult.replaceAll("XXX", tempStatusCode);
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        strResult, getString(R.string.mid_10000090),
                        2, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;

            case 101:
                userAuthType = getUserAuthType();
                String tempStatusCode2 = TextUtils.isEmpty(statusCode) ? String.valueOf(errorCode) : statusCode;
                String strResult2 = getLocalizedResourceString("C35");
                strResult2 = strResult2.replaceAll("XXX", tempStatusCode2);
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        strResult2, getString(R.string.mid_10000101),
                        2, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;

            case 99:
                userAuthType = getUserAuthType();
                String tempStatusCode3 = TextUtils.isEmpty(statusCode) ? String.valueOf(errorCode) : statusCode;
                String strResult3 = getLocalizedResourceString("C36");
                strResult3 = strResult3.replaceAll("XXX", tempStatusCode3);
                dialog = MessageDialog.newInstance(errorCode, getLocalizedResourceString("C4"),
                        strResult3, getString(R.string.mid_10000099),
                        2, getLocalizedResourceString("C27"), null, true);
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;
        }

    }

    @Override
    public void onMessageDialogButtonOK(int type) {
        switch (type) {
            // Types 1 and 100 open the store page through googlePlay. Type 2 closes the activity.
            case 1:
            case 100:
                googlePlay();
                break;
            case 2:
                finish();
                break;
            // Error types reopen login with isAlerted true and the matching message id, so
            // auto-login may skip its dialog when content is present.
            case 4:
                startLoginActivity(false, getString(R.string.mid_10000004), true);
                break;
            case 5:
                startLoginActivity(false, getString(R.string.mid_10000005), true);
                break;
            case 6:
                startLoginActivity(false, getString(R.string.mid_10000006), true);
                break;
            case 7:
                startLoginActivity(false, getString(R.string.mid_10000007), true);
                break;
            case 81:
                startLoginActivity(false, getString(R.string.mid_10000081), true);
                break;
            case 90:
                startLoginActivity(false, getString(R.string.mid_10000090), true);
                break;
            case 99:
                startLoginActivity(false, getString(R.string.mid_10000099), true);
                break;
            case 101:
                startLoginActivity(false, getString(R.string.mid_10000101), true);
                break;
            // After user data is downloaded, userDataSuccess continues with diffDownload.
            case 1000:
                new UserDataDownloadAsyncTask(this, mResultBean, this).execute();
                break;
            // Retries the content download, subject to the same failure-count check as onButtonOK.
            case 1010:
                if (Utils.isFailureTimes(getApplicationContext())) {
                    startDownload(mResultBean);
                } else {
                    downloadFailure(mResultBean);
                }
                break;
            // Dialog 5000 comes from downloadFailure; OK re-runs the diff check from the start.
            case 5000:
                diffDownload();
                break;
            case 1001:
                loginCancel();
                break;
            case 2000:
                changeUserInfo();
                break;
        }
    }

    @Override
    public void onMessageDialogButtonCancel(int type) {
        switch (type) {
            case 1000:
                diffDownload();
                break;
            case 1010:
                // Without downloaded content, the app cannot continue, so cancelling closes it.
                if (mIsDiffDownloaded) {
                    showInformation(mResultBean, mIsUserDataDownload);
                } else {
                    finish();
                }
                break;
            // Declining the user switch sends the user back to the login dialog.
            case 2000:
                startLoginActivity(false, getString(R.string.mid_10002000), true);
                break;
        }
    }

    @Override
    public void authConnectionTimeout() {
        // isAlerted is false here, so configured auto-login is always tried again.
        userAuthType = getUserAuthType();
        // To the login screen In case of connection error
        startLoginActivity(false, getString(R.string.mid_10000081), false);
    }

    @Override
    public void downloadSuccess(AuthResultBean resultBean) {
        LogUtil.d("Downloading success.");
        // A finished download is checked before anything is unzipped.
        new FileCheckAsyncTask(this, resultBean, this).execute();
    }

    @Override
    public void downloadFailure(AuthResultBean resultBean) {
        LogUtil.d("Downloading failed.");
        // The failure is counted first, so the check below already includes this attempt.
        Utils.setFailureTimes(getApplicationContext());
        if (Utils.isFailureTimes(getApplicationContext())) {
            // While isFailureTimes reports true, dialog 1010 offers a retry. After that, dialog
            // 5000 is shown, whose OK re-runs diffDownload.
            showErrorDownloadDialog(resultBean);
        } else {
            // Download Failure
            MessageDialog dialog = MessageDialog.newInstance(5000,
                    getLocalizedResourceString("C4"), getLocalizedResourceString("C50"),
                    getString(R.string.mid_10000081), 1,
                    getLocalizedResourceString("C27"), null, true);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, null);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void checkSuccess(AuthResultBean resultBean) {
        LogUtil.d("check success.");
        // Only checked files reach the unzip step.
        new UnZipAndMoveAsyncTask(this, resultBean, this).execute();
    }

    @Override
    public void checkFailure(AuthResultBean resultBean) {
        LogUtil.d("check failure.");
        showErrorDialog(resultBean, getString(R.string.mid_10001010));
    }

    @Override
    public void unzipSuccess(AuthResultBean resultBean) {
        LogUtil.d("unzip success.");
        // Set only here, so the check and the unzip must both succeed before later logins treat
        // content as present.
        SPUtils.putBoolean("isDiffDownloaded", true);
        showInformation(resultBean, mIsUserDataDownload);
    }

    @Override
    public void unzipFailure(AuthResultBean resultBean) {
        LogUtil.d("unzip failure.");
        showErrorDialog(resultBean, getString(R.string.mid_10001011));
    }

    /**
     * Show error dialog.
     *
     * @param resultBean
     */
    private void showErrorDialog(AuthResultBean resultBean, String mid) {
        String cancel_button_label;
        // The cancel label follows the same rule as the cancel action for dialog 1010: C12 when
        // content exists (continue), C11 when it does not (quit).
        if (mIsDiffDownloaded) {
            cancel_button_label = getLocalizedResourceString("C12");
        } else {
            cancel_button_label = getLocalizedResourceString("C11");
        }
        // Diff File Load Error
        MessageDialog dialog = MessageDialog.newInstance(1010,
                getLocalizedResourceString("C39"), getLocalizedResourceString("C37"),
                mid, 1,
                getLocalizedResourceString("C27"), cancel_button_label, true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Show error dialog.
     *
     * @param resultBean
     */
    private void showErrorDownloadDialog(AuthResultBean resultBean) {
        String cancel_button_label;
        if (mIsDiffDownloaded) {
            cancel_button_label = getLocalizedResourceString("C12");
        } else {
            cancel_button_label = getLocalizedResourceString("C11");
        }
        // Diff File Load Error
        MessageDialog dialog = MessageDialog.newInstance(1010,
                getLocalizedResourceString("C39"), getLocalizedResourceString("C37"),
                getString(R.string.mid_10001012), 1,
                getLocalizedResourceString("C27"), cancel_button_label, true);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(dialog, null);
        ft.commitAllowingStateLoss();
    }

    /**
     * Get the user authorization type
     *
     * @return user authorization type
     */
    protected int getUserAuthType() {
        int returnValue;

        final String key_id = SPUtils.getString("key_id", "");
        boolean checkLoginID = true;
        // The device comparison runs only when a key_id is stored; a first run counts as matching.
        if (!TextUtils.isEmpty(key_id)) {
            checkLoginID = checkLoginID();
        }
        if (TextUtils.isEmpty(key_id) || checkLoginID) {

            long valid_period = SPUtils.getLong("VALID_PERIOD", 0);
            long grace_period = SPUtils.getLong("GRACE_PERIOD", 0);

            long nowTime = new Date().getTime();

            // The periods are epoch milliseconds. Example: valid 1000, grace 2000, now 1500 gives
            // 2. The default 0 for both gives 3.
            if (nowTime < valid_period) {
                returnValue = 1;
            } else if (nowTime < grace_period) {
                returnValue = 2;
            } else {
                returnValue = 3;
            }
        } else {
            // Login ID no longer matches this device: reset the session
            SPUtils.putString("SESSION_ID", "");
            SPUtils.putLong("VALID_PERIOD", 0);
            SPUtils.putLong("GRACE_PERIOD", 0);
            SPUtils.putString("AP_INSTANCE_ID", UUID.randomUUID().toString());
            returnValue = 1000;
        }

        return returnValue;
    }


    public CommonLocalizationManager getCommonLocalizationManager() {
        return mLocalizationManager;
    }

    public boolean checkLoginID() {
        // True when the login id built for this device now equals the one saved at the last
        // successful login.
        String newKeyID = LoginUtil.createLoginId(this);
        String oldKeyID = SPUtils.getString("key_id", "");
        return newKeyID.equals(oldKeyID);
    }

    public abstract void initialize();

    public abstract void showTop();

    /**
     * Final step of a login; the flag tells whether server user data was restored.
     */
    protected abstract void showInformation(AuthResultBean resultBean, boolean mIsUserDataDownload);

    protected abstract void setLevel(List<LevelResponse> levelAll);

    protected abstract void startDownload(AuthResultBean resultBean);

    protected abstract void googlePlay();

    protected abstract void loginCancel();

    protected abstract void changeUserInfo();

    protected abstract ServerLoginBean createServerLoginBean();

    protected abstract String getAppName();

    public abstract String getLocalizedResourceString(String key);

    /**
     * Level id mapped to the stored content version, used to decide which diffs are needed.
     */
    protected abstract Map<String, Integer> getLevel();

    protected abstract boolean isSelectedJapanese();

    /**
     * Builds a page address from the app name and a Japanese or English suffix, then opens it with
     * ACTION_VIEW.
     */
    public void onNTT(View v) {
        StringBuilder bf = new StringBuilder();
        bf.append("http://ap1.learning.example/content/app/").append(getAppName());
        if (isSelectedJapanese()) {
            bf.append("/link_ntt");
        } else {
            bf.append("/link_ntt_en");
        }
        Uri uri = Uri.parse(bf.toString());
        LogUtil.v("uri", "uri : " + uri.toString());
        Intent i = new Intent("android.intent.action.VIEW", uri);
        startActivity(i);
    }

    /**
     * Same as onNTT but with the sng link suffixes.
     */
    public void onSNG(View v) {
        StringBuilder bf = new StringBuilder();
        bf.append("http://ap1.learning.example/content/app/").append(getAppName());
        if (isSelectedJapanese()) {
            bf.append("/link_sng");
        } else {
            bf.append("/link_sng_en");
        }
        Uri uri = Uri.parse(bf.toString());
        LogUtil.v("uri", "uri : " + uri.toString());
        Intent i = new Intent("android.intent.action.VIEW", uri);
        startActivity(i);
    }

    @Override
    public void userDataSuccess() {
        // Recorded before diffDownload so that showInformation, reached later in the chain, sees
        // it.
        mIsUserDataDownload = true;
        diffDownload();
    }

    @Override
    public void userDataFailure() {

    }

    @Override
    public void refreshFailure() {

    }

    @Override
    public void refreshSuccess() {
        // saveUidPwd runs before authSuccess() so SUCCESS_USER_ID takes the newly saved user id.
        saveUidPwd();
        saveSession();
        authSuccess();
    }
}
