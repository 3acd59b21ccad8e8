/*
 * Runs the app's top screen: it first starts the splash screen for a result, and only when that
 * result arrives does it set up localization, the server connection, the buttons and the
 * application check. The connection is routed by getUserAuthType() to a blocking dialog, a
 * background ConnectionAsyncTask or the login screen, and on a first run it waits for the language
 * selection and user agreement chain. The static mSelectLevel is shared state, rebuilt from
 * preferences and the level database and read by the start button. Taps passed to secret() are
 * collected for three seconds and then matched against a fixed sequence.
 */
package com.garrebex.vlj_g_b1;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrebex.vlj_common.connection.ConnectionAsyncTask;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_common.dialog.MessageDialog;
import com.garrebex.vlj_common.dialog.UserAgreementDialog;
import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.listener.OnUserAgreementListener;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_common.util.Utils;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_g_b1.bean.LanguageBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.common.BaseTopActivity;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.database.LevelDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * An activity representing the top screen of the app.
 */
public class TopActivity extends BaseTopActivity implements OnUserAgreementListener {
    public boolean firstTimeFlg = true;
    private static final int REQUEST_CODE_SPLASH = 1;

    /** demo flag */
    public static final boolean sIsPromotion = "promo".equals("promo");
    public static boolean sUpdateDBFlag = false;
    private static final String KEY_ID = "id";
    private static final String KEY_LOGIN = "login";
    protected static final String SELECT_LEVEL = "select_level";
    /**
     * Static, so it outlives this activity. It is rebuilt in initialize() from stored preferences,
     * replaced by the level picker callback, and read by the start button to choose the next
     * screen.
     */
    public static LevelBean mSelectLevel = null;

    /** certificate */
    private static final String CERTIFICATE = "3082035b30820243a00302010202047cb9560e300d06092a864886f70d01010b0500305e310b3009060355040613024a50310e300c06035504081305546f6b796f31123010060355040713094d696e61746f2d6b75310f300d060355040a13064e5454434f4d310b3009060355040b13024143310d300b0603550403130441505446301e170d3133313030333131343033385a170d3431303231383131343033385a305e310b3009060355040613024a50310e300c06035504081305546f6b796f31123010060355040713094d696e61746f2d6b75310f300d060355040a13064e5454434f4d310b3009060355040b13024143310d300b060355040313044150544630820122300d06092a864886f70d01010105000382010f003082010a0282010100936523bd912b93808272ad95149cd68d894d42d8c5cce9282f20078bd8d8b606e66b31b019cef64569831b439e4a3b969ad4e4822aac5cc9f46392493cec58dc372a6f72441fe313f55d43f56ae850fbd8dafa50659ddf8c11a753db9385f84eac758827d6a5cbdb560dfdca5bbccb064f3dd26e2450b567fd5303cdf6563625bf6d811d9c6af9eb11cccc83545702dc8d98982346912f8987426ce13ee3ef19759a2882631e9b41144e7e190779829eb0fcb0b1d3604ab46e62615eb7b0624bb0ab98965efddd7cd635e5ba2988e5d4e25021cbc1c7c7021ff86b54f1c26b003db201c036e3ed8d28c5f516e25020cddcd7705b1fa78c967dd74eff4fb4877b0203010001a321301f301d0603551d0e04160414f8b139287cfa99d4b3379a984d0e0ceaf13e3e7f300d06092a864886f70d01010b0500038201010077982c6f76e6490971663db50495da4d1cb8a8edd7c2df7b7a882e49c8c2075c62e8a16e338dc10973d8d2e3ea96e4b2f821234280612d3ea53e8576459c6ded77485474f65f709a58c35e2581de7e2a1755fcfe4807a88a3a1ffb068ef12443ae155b56313c8e6bab44acd1231250f26d2b66539d0b271d57f33df80a852085fc6305bea6bc91a3ce91469eeab8d6c874bf81b9e645136a09629d87367c293f5a3036f8f4127dd1172443343ebb09614c4bff37117ea03da7ef57d3037863c53d0bad0b6104a3d8ed429286e071f90fb6724d2eb665bb02b0966dcbcc821a5f637461d40cee2cf637c89945239f89a40cfbfab2b3bcc4e075f0d598595a5aad";
    /**
     * Holds the result of checking CERTIFICATE through Utils.isCheck after the splash returns;
     * false shows a message dialog instead of the language selection.
     */
    private boolean isApplicationValid;

    /** version of the master DB */
    public static final int mDBVersion = 30320;

    /** version of the explanation */
    public static final int mHtmlVersion = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Set before any connection is made, because connectToServer() passes UA to every
        // ConnectionAsyncTask it creates.
        UA = "VLJGrammar";
        if (sIsPromotion) {
            setContentView(R.layout.activity_top_promo);
        } else {
            setContentView(R.layout.activity_top);
        }
        int flags = getIntent()
                .getFlags();
        if ((flags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // 現在実行中のActivityが存在する場合は、このActivityをfinishする
            finish();
        }
        else {
            // The empty listener makes this image consume taps, so views underneath cannot be
            // clicked while it is visible. It is hidden in promo mode, or when offline after a
            // diff download.
            ImageView topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
            topImgDummy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // Setup continues in onActivityResult, so the buttons are not wired until the splash
            // screen finishes.
            Intent intent = new Intent(this, SplashActivity.class);
            startActivityForResult(intent, REQUEST_CODE_SPLASH);

            TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
            versionTextView.setText("Ver. " + Utils.getApplicationVersionName(getApplicationContext()));

            if (!sIsPromotion) {
                // The instance id is created only when none is stored, so it stays the same across
                // launches once it has been written.
                String apInstanceId = SPUtils.getString("AP_INSTANCE_ID", null);
                if (TextUtils.isEmpty(apInstanceId)) {
                    SPUtils.putString("AP_INSTANCE_ID", UUID.randomUUID()
                            .toString());
                }
            }
            else {
                topImgDummy.setVisibility(View.GONE);
            }
        }
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the request code is checked; the splash result code and data are ignored, so setup
        // runs however the splash ended.
        if (requestCode == REQUEST_CODE_SPLASH) {
            // Runs before initialize() and the dialogs below, which all read their text through
            // getLocalizedResourceString.
            createLocalizationManager();

            // 利用規約に同意済みの場合のみ接続処理を行う
            boolean userAgreement = SPUtils.getBoolean("USER_AGREEMENT", false);
            // On a first run nothing connects here; the connection is made later in
            // onUserAgreementOK, after the language is chosen and the agreement is accepted.
            if (userAgreement) {
                connectToServer(null);
            }
            initialize();

            if (!sIsPromotion) {
                isApplicationValid = isApplicationValid(CERTIFICATE);
                if (!isApplicationValid) {
                    // Same dialog as the one connectToServer shows for auth type 1000, built from
                    // localized keys C42, C43 and C27.
                    MessageDialog dialog = MessageDialog.newInstance(100,
                            getLocalizedResourceString("C42"), getLocalizedResourceString("C43"),
                            getString(R.string.mid_10000000), 2,
                            getLocalizedResourceString("C27"), null, false);
                    // commitAllowingStateLoss lets the add go through even if the activity state
                    // has already been saved, where a plain commit would throw; the cost is that
                    // the fragment can be lost on restore.
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(dialog, null);
                    ft.commitAllowingStateLoss();
                }
                else if (!SPUtils.getBoolean("USER_AGREEMENT", false)) {
                    LanguageSelectionFragment fragment = LanguageSelectionFragment.newInstance(null, false);
                    // This listener opens the user agreement dialog after a language is picked,
                    // which starts the first-run chain.
                    fragment.setOnLanguageSelectionListener(mLanguageSelectionListener);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(fragment, null);
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Applicationが有効かどうか.
     * 
     * @return true:有効、false：無効
     */
    protected boolean isApplicationValid(String certificate) {
        // Delegates the check to Utils.isCheck with the application context; the method is
        // protected, so a subclass can replace it.
        return Utils.isCheck(getApplicationContext(), certificate);
    }

    /**
     * A null url is passed straight to ConnectionAsyncTask.execute. selectCourse passes a
     * formatted url instead.
     */
    private void connectToServer(String url) {
        int userAuthType = getUserAuthType();
        // Only the values 1000, 1, 2 and 3 do anything; any other auth type leaves the screen as
        // it is, with no connection and no dialog.
        switch (userAuthType) {
        case 1000:
            MessageDialog dialog = MessageDialog.newInstance(100,
                    getLocalizedResourceString("C42"), getLocalizedResourceString("C43"),
                    getString(R.string.mid_10000000), 2,
                    getLocalizedResourceString("C27"), null, false);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(dialog, null);
            ft.commitAllowingStateLoss();
            break;
        case 1:
            // Online, a login bean is built and sent in the background. Offline, the user goes to
            // the login screen unless a diff has already been downloaded, in which case the
            // tap-blocking image is hidden so the top screen can be used without a connection.
            if (Utils.isConnectionJudge(getApplicationContext())) {
                ServerLoginBean bean = createServerLoginBean();
                new ConnectionAsyncTask(this, bean, this, UA).execute(url);
            }
            else {
                boolean isDiffDownloaded = SPUtils.getBoolean("isDiffDownloaded", false);
                if (!isDiffDownloaded) {
                    startLoginActivity(false, getString(R.string.mid_00000013), false);
                }
                else {
                    ImageView topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
                    topImgDummy.setVisibility(View.GONE);
                }
            }
            break;
        case 2:
            // Cases 2 and 3 both open the login screen without connecting. They differ only in
            // message id, and case 3 uses the same message as the offline path above.
            startLoginActivity(false, getString(R.string.mid_00000012), false);
            break;
        case 3:
            startLoginActivity(false, getString(R.string.mid_00000013), false);
            break;
        }
    }

	@Override
	protected void onResume() {
		super.onResume();
	}

    @Override
    public void initialize() {
        ImageView logo = (ImageView) findViewById(R.id.topImg);

        if (sIsPromotion) {
            logo.setImageResource(R.drawable.img_top_group_pr);
        } else {

            /* ロゴ画像 */
            logo.setImageResource(R.drawable.img_top_group);
        }

        /* 開始ボタン */
        mStartBtn = (ImageButtonPlus) findViewById(R.id.startBtn);
        // In non-promo mode, a selected level whose flag is true leads to GrammarMenuActivity, and
        // anything else leads to GrammarSelectionActivity. Promo mode always opens
        // GrammarSelectionActivity.
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!sIsPromotion) {
                    if (mSelectLevel != null && mSelectLevel.flag) {
                        Intent intent = new Intent(TopActivity.this, GrammarMenuActivity.class);
                        TopActivity.this.startActivity(intent);
                    }
                    else {
                        Intent intent = new Intent(TopActivity.this, GrammarSelectionActivity.class);
                        TopActivity.this.startActivity(intent);
                    }
                }
                else {
                    Intent intent = new Intent(TopActivity.this, GrammarSelectionActivity.class);
                    TopActivity.this.startActivity(intent);
                }
            }
        });

        // 言語選択ボタン
        mJpnBtn = (TextView) findViewById(R.id.jpnBtn);
        ezoesikiMenuBtn = (TextView) findViewById(R.id.ezoesikiMenuBtn);
        ezoesikiMenuBtn.setText(getLocalizedResourceString("40"));
        SharedPreferences preference = getSharedPreferences("grammer", MODE_PRIVATE);
        // Reads the "grammer" preference file as named. If no display name is stored, the default
        // language's display name from LangConf is used.
        String displayName = preference.getString("select_lang_disp", LangConf.getDefalutLang()
                .getDisplayName());
        mJpnBtn.setText(displayName);

        mJpnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                LanguageSelectionFragment fragment = LanguageSelectionFragment.newInstance();
                fragment.setOnLanguageSelectionListener(new LanguageSelectionFragment.OnLanguageSelectionListener() {

                    @Override
                    public void onLanguageSelected(LanguageBean obj) {
                        // The labels change only when isDoubleClickCheck() returns true. Label
                        // "40" is fetched again so that it follows the newly chosen language.
                        if (isDoubleClickCheck()) {
                            mJpnBtn.setText(obj.displayName);
                            ezoesikiMenuBtn.setText(getLocalizedResourceString("40"));
                        }
                    }
                });
                fragment.show(getSupportFragmentManager(), "LanguageSelection");
            }
        });

        ezoesikiMenuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TopActivity.this, EzoeshikiMenuActivity.class);
                TopActivity.this.startActivity(intent);
            }
        });

        if (!sIsPromotion) {
            mClassesBtn = (TextViewPlus) findViewById(R.id.classesBtn);

            // Both values default to an empty string; the level is rebuilt only when a name is
            // stored, and the id is not checked.
            String selectLevelName = SPUtils.getString("SELECT_CLASS_CLASS_NAME", "");
            String selectLevelId = SPUtils.getString("SELECT_CLASS_CLASS_ID", "");
            if (!TextUtils.isEmpty(selectLevelName)) {
                // The cached static level is reused unless it is null or AuthActivity.isNewLevel
                // asks for a reload.
                if (mSelectLevel == null || AuthActivity.isNewLevel) {
                    mSelectLevel = new LevelBean();
                    mSelectLevel.level_id = selectLevelId;
                    mSelectLevel.level_name = selectLevelName;
                    LevelDatabaseHelper dbHelper = new LevelDatabaseHelper(this);
                    ArrayList<LevelBean> levelBeanList = dbHelper.getAllLevelBean();
                    for (LevelBean levelBean : levelBeanList) {
                        // Matching is by substring: a stored id "b1" takes the flag from the first
                        // level whose id contains "b1", such as "x_b1". An empty stored id matches
                        // the first level in the list. With no match, the flag keeps the LevelBean
                        // default.
                        if (levelBean.level_id.contains(selectLevelId)) {
                            mSelectLevel.flag = levelBean.flag;
                            break;
                        }
                    }
                    dbHelper.close();
                    // The reload request is cleared once it has been handled, so later
                    // initialize() calls keep the cached level.
                    if (AuthActivity.isNewLevel) {
                        AuthActivity.isNewLevel = false;
                    }
                }
            }
            // Runs even when no level is stored, which leaves the button text empty.
            mClassesBtn.setText(selectLevelName);

            mClassesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isDoubleClickCheck()) {
                        String lang = getSPKeyValueString("select_lang");
                        // The current level id, or "" when none is selected, is passed so the
                        // picker can mark the current choice. The picked level replaces the static
                        // mSelectLevel.
                        LevelSelectionFragment fragment = LevelSelectionFragment.newInstance(mSelectLevel != null ? mSelectLevel.level_id : "", lang);
                        fragment.setOnLevelSelectionListener(new LevelSelectionFragment.OnLevelSelectionListener() {
                            @Override
                            public void onLevelSelected(LevelBean level) {
                                mSelectLevel = level;
                                mClassesBtn.setText(level.level_name);
                            }
                        });
                        fragment.show(getSupportFragmentManager(), "SelectionFragment");
                    }
                }
            });
        }
    }

    @Override
    public void showTop() {
    }

    public void onTest(View view) {
        Intent intent = new Intent(this, TestFileManager.class);
        startActivity(intent);
    }

    public void onButton(View view) {
        // Copies the whole grammar_memorization.sqlite database file to a fixed external path with
        // a single transferTo call covering the input channel's full size. Exceptions are only
        // printed, and the streams are closed only on the success path.
        String inputPath = getDatabasePath("grammar_memorization.sqlite").getAbsolutePath();
        String outputPath = "/storage/sdcard0/grammar_memorization.sqlite";
        File iFile = new File(inputPath);
        File oFile = new File(outputPath);

        try {
            FileInputStream input = new FileInputStream(iFile);
            FileOutputStream output = new FileOutputStream(oFile);

            FileChannel iChannel = input.getChannel();
            FileChannel oChannel = output.getChannel();

            iChannel.transferTo(0, iChannel.size(), oChannel);

            iChannel.close();
            oChannel.close();
            input.close();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUserAgreementOK() {
        // This is where the connection held back in onActivityResult for a first run finally
        // happens, once the user accepts the agreement.
        connectToServer(null);
    }

    @Override
    public void onUserAgreementCancel() {
        // Declining the agreement closes the top screen.
        finish();
    }

    /**
     * Used only for the first-run picker: choosing a language opens the agreement dialog with this
     * activity as its listener, then calls initialize() again so the labels use the chosen
     * language.
     */
    private LanguageSelectionFragment.OnLanguageSelectionListener mLanguageSelectionListener = new LanguageSelectionFragment.OnLanguageSelectionListener() {

        @Override
        public void onLanguageSelected(LanguageBean obj) {
            UserAgreementDialog dialog = UserAgreementDialog.newInstance();
            dialog.setOnUserAgreementListener(TopActivity.this);
            dialog.show(getSupportFragmentManager(), "UserAgreementDialog");
            initialize();
        }
    };

    private void selectCourse() {
        // Item positions map to response codes through the switch below: indexes 0 to 7 are codes
        // 00 to 07, 8 is "90", 9 is "99", 10 is "TO" and 14 is "101". Indexes 11 to 13 are code 00
        // with different period settings.
        CharSequence items[] = new CharSequence[] {
                "00 : 通常処理","01 : APバージョン不正","02 : UAが有効でない","03 : 認証NG(認証セッションが無効)","04 : アカウントロック",
                "05 : アカウント無効","06 : 認証NG (ID・PW不一致)","07 : APインスタンス上限","90 : パラメータ不正",
                "99 : 予期せぬサーバ内部エラー","TO : 認証要求タイムアウト", "00 : 認証セッション内＋猶予期間内で通常処理", "00 : 認証セッション切れ＋猶予期間外で通常処理",
                "00 : 認証セッション切れ＋猶予期間内で通常処理", "101 : レスポンス不正",
                };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Make your selection");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // %1$s takes the code from each case: item 8 fills it with "90" and item 10 with
                // "TO". Items 0 and 11 to 13 pass null, so the default connection is used.
                String format = "http://testserver.example/response%1$s.php";
                switch (item) {
                case 0:
                    connectToServer(null);
                    break;
                case 1:
                {
                    // VALID_PERIOD is set to now plus 5 days and GRACE_PERIOD to now plus 10 days,
                    // as epoch milliseconds, before connecting. Most cases below repeat this same
                    // pair.
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "01"));}
                    break;
                case 2:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "02"));}
                    break;
                case 3:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "03"));}
                    break;
                case 4:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "04"));}
                    break;
                case 5:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "05"));}
                    break;
                case 6:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "06"));}
                    break;
                case 7:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "07"));}
                    break;
                case 8:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "90"));}
                    break;
                case 9:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "99"));}
                    break;
                case 10:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "TO"));}
                    break;
                case 11:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(null);}
                    break;
                case 12:
                {
                    // Both periods are stored as 0, which puts them in the past, so both have
                    // expired.
                    SPUtils.putLong("VALID_PERIOD", 0L);
                    SPUtils.putLong("GRACE_PERIOD", 0L);
                    connectToServer(null);
                }
                    break;
                case 13:
                {
                    // The valid period is 0, but the grace period is set to now plus 10 days, so
                    // only the grace period is still running.
                    SPUtils.putLong("VALID_PERIOD", 0L);
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(null);
                }
                    break;
                case 14:
                {
                    Calendar cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 5);
                    SPUtils.putLong("VALID_PERIOD", cal.getTimeInMillis());
                    cal = Calendar.getInstance();
                    cal.add(Calendar.DATE, 10);
                    SPUtils.putLong("GRACE_PERIOD", cal.getTimeInMillis());
                    connectToServer(String.format(format, "101"));}
                    break;
                }
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void onTest2(View view) {
        try {
            GrammarDatabaseHelper dbHelper = new GrammarDatabaseHelper(this, "grammar_memorization.sqlite");
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Sets flag = 1 on every level row whose level_id contains "b2". A toast reports
            // success or failure, and any exception is caught and printed.
            String sql = "update level set flag = 1 where level_id like '%b2%';";
            db.execSQL(sql);
            db.close();
            dbHelper.close();
            Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "失敗", Toast.LENGTH_LONG).show();
        }
    }

    public void onButton4(View view) {
        try {
            GrammarDatabaseHelper dbHelper = new GrammarDatabaseHelper(this, "grammar_memorization.sqlite");
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Deletes every level row whose level_id contains "b1", reporting the result in the
            // same way as onTest2.
            String sql = "delete from level where level_id like '%b1%';";
            db.execSQL(sql);
            db.close();
            dbHelper.close();
            Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "失敗", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that builds the
     * activity, and handleMessage runs there instead of on the worker thread that posts to it.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The collected view ids are compared verbatim with this fixed string, with no
            // separators between ids.
            String answer = "2131493142213149314321314931442131493146";
            LogUtil.v("answer : " + answer + " builder.toString() : " + builder.toString());
            // A match opens the login screen with its first argument true, but only outside promo
            // mode.
            if (answer.equals(builder.toString()) && !sIsPromotion) {
                startLoginActivity(true, getString(R.string.mid_20000013), false);
            }
            // Both fields are reset whether or not the sequence matched, so the next tap starts a
            // new three-second window.
            thread = null;
            builder = null;
        }
    };

    private Thread thread = null;
    private StringBuilder builder = null;

    public void secret(View view) {
        // Only the first tap of a window starts a thread. That thread just schedules one message
        // for three seconds later, and later taps within the window only append.
        if (thread == null) {
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 3000);
                }
            });
            thread.start();
        }
        if (builder == null) {
            builder = new StringBuilder();
        }
        // Each tap appends the tapped view's id with no separator, so taps on views with ids 10
        // and 20 give "1020".
        builder.append(String.valueOf(view.getId()));
    }
}
