/*
 * Runs the app's top screen: onCreate shows the layout and launches a splash screen, and only when
 * that returns does onActivityResult set up localization, the screen texts and button handlers,
 * the signing-certificate check and the first-run language and agreement dialogs. Server contact
 * goes through connectToServer, which branches on the inherited user auth type to start an async
 * connection, open the login screen or show an invalid-app dialog. The chosen level is held in the
 * static mSelectLevel, restored from saved settings when needed. The remaining methods that take a
 * View copy or edit the local grammar database, open a test screen, or collect tap sequences for a
 * hidden login path.
 */
package com.garrebex.vlj_g_b1biz;

import android.app.AlertDialog;
import android.content.Context;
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
import com.garrebex.vlj_g_b1.AuthActivity;
import com.garrebex.vlj_g_b1.EzoeshikiMenuActivity;
import com.garrebex.vlj_g_b1.GrammarMenuActivity;
import com.garrebex.vlj_g_b1.GrammarSelectionActivity;
import com.garrebex.vlj_g_b1.LanguageSelectionFragment;
import com.garrebex.vlj_g_b1.LevelSelectionFragment;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TestFileManager;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

/**
 * トップ画面
 */
public class TopActivity extends BaseTopActivity implements OnUserAgreementListener {

    /**
     * Request code that lets onActivityResult recognize the return from SplashActivity; all later
     * startup work waits for that return.
     */
    private static final int REQUEST_CODE_SPLASH = 1;

    protected static final String SELECT_LEVEL = "select_level";

    private static final String KEY_ID = "id";
    private static final String KEY_LOGIN = "login";

    /**
     * Hex text of the expected signing certificate, without separators, handed to
     * isApplicationValid once the splash screen returns.
     */
    private static final String APP_CERTIFICATE_HEX = "3082035b30820243a00302010202047cb9560e300d06092a864886f70d01010b0500305e310b3009060355040613024a50310e300c06035504081305546f6b796f31123010060355040713094d696e61746f2d6b75310f300d060355040a13064e5454434f4d310b3009060355040b13024143310d300b0603550403130441505446301e170d3133313030333131343033385a170d3431303231383131343033385a305e310b3009060355040613024a50310e300c06035504081305546f6b796f31123010060355040713094d696e61746f2d6b75310f300d060355040a13064e5454434f4d310b3009060355040b13024143310d300b060355040313044150544630820122300d06092a864886f70d01010105000382010f003082010a0282010100936523bd912b93808272ad95149cd68d894d42d8c5cce9282f20078bd8d8b606e66b31b019cef64569831b439e4a3b969ad4e4822aac5cc9f46392493cec58dc372a6f72441fe313f55d43f56ae850fbd8dafa50659ddf8c11a753db9385f84eac758827d6a5cbdb560dfdca5bbccb064f3dd26e2450b567fd5303cdf6563625bf6d811d9c6af9eb11cccc83545702dc8d98982346912f8987426ce13ee3ef19759a2882631e9b41144e7e190779829eb0fcb0b1d3604ab46e62615eb7b0624bb0ab98965efddd7cd635e5ba2988e5d4e25021cbc1c7c7021ff86b54f1c26b003db201c036e3ed8d28c5f516e25020cddcd7705b1fa78c967dd74eff4fb4877b0203010001a321301f301d0603551d0e04160414f8b139287cfa99d4b3379a984d0e0ceaf13e3e7f300d06092a864886f70d01010b0500038201010077982c6f76e6490971663db50495da4d1cb8a8edd7c2df7b7a882e49c8c2075c62e8a16e338dc10973d8d2e3ea96e4b2f821234280612d3ea53e8576459c6ded77485474f65f709a58c35e2581de7e2a1755fcfe4807a88a3a1ffb068ef12443ae155b56313c8e6bab44acd1231250f26d2b66539d0b271d57f33df80a852085fc6305bea6bc91a3ce91469eeab8d6c874bf81b9e645136a09629d87367c293f5a3036f8f4127dd1172443343ebb09614c4bff37117ea03da7ef57d3037863c53d0bad0b6104a3d8ed429286e071f90fb6724d2eb665bb02b0966dcbcc821a5f637461d40cee2cf637c89945239f89a40cfbfab2b3bcc4e075f0d598595a5aad";

    /**
     * Result of the last certificate check; it is set in onActivityResult and only outside
     * promotion mode.
     */
    private boolean isApplicationValid;

    public boolean firstTimeFlg = true;

    /**
     * Level picked on this screen, static so it outlives this activity instance. Null means no
     * level is chosen, which sends the start button to the grammar selection screen.
     */
    public static LevelBean mSelectLevel = null;

    // プロモ版ならtrue(ログイン・契約処理なし、免責各言語対応)、本版ならfalseにする
    public static final boolean sIsPromotion = "promo".equals("promo");

    public static boolean sUpdateDBFlag = false;

    public static final int mDBVersion = 30320;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // UA名をソースコードに記載
        UA = "VLJGrammar";

        // プロモ版と本版でレイアウトを分ける
        if (sIsPromotion) {
            setContentView(R.layout.activity_top_promo);
        } else {
            setContentView(R.layout.activity_top);
        }

        // 既存のタスクが前面に出された場合は終了する
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // A launch that only brought an existing task forward ends this instance here, without
            // the splash screen or any of the setup below.
            finish();
        } else {

            // ダミー画像のクリックは何もしない
            topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
            // Giving the image a listener makes it clickable, so taps on it are consumed and do
            // nothing; it is hidden later by connectToServer's offline path or by the hidden tap
            // sequence.
            topImgDummy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });

            // スプラッシュ画面表示
            startActivityForResult(new Intent(this, SplashActivity.class), REQUEST_CODE_SPLASH);

            // バージョン表示
            TextView versionTextView = (TextView) findViewById(R.id.versionTextView);
            versionTextView.setText("Ver. " + Utils.getApplicationVersionName(getApplicationContext()));

            // Outside promotion mode each installation keeps a random UUID under AP_INSTANCE_ID;
            // it is created when the stored value is missing or empty, and an existing one is
            // never replaced.
            if (!sIsPromotion) {
                // AP固有ID存在チェック
                String apInstanceId = SPUtils.getString("AP_INSTANCE_ID", null);

                // 初回起動時か、AP固有IDが消された場合はUUIDを生成し設定値へ保存
                if (TextUtils.isEmpty(apInstanceId)) {
                    SPUtils.putString("AP_INSTANCE_ID", UUID.randomUUID().toString());
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Everything after the splash is tied to its return, whatever resultCode it reports; the
        // localization manager must exist before initialize, which reads localized strings.
        if (requestCode == REQUEST_CODE_SPLASH) {
            // 多言語対応：言語設定
            createLocalizationManager();

            // 利用規約に同意済みの場合、サーバ通信処理を開始する
            // 未同意の場合はダイアログ表示後に同意したタイミングでサーバ通信処理を開始する
            if (SPUtils.getBoolean("USER_AGREEMENT", false)) {
                connectToServer(null);
            }
            // 多言語対応：画面に表示するテキストへの反映
            initialize();

            // The certificate check and the first-run dialogs happen only outside promotion mode.
            if (!sIsPromotion) {
                // アプリの証明書が正しいかをチェックする
                isApplicationValid = isApplicationValid(APP_CERTIFICATE_HEX);
                // A failed check shows the invalid-app message dialog and never reaches the
                // language and agreement dialogs of the valid branch.
                if (!isApplicationValid) {
                    // アプリが不正な場合
                    MessageDialog dialog = MessageDialog.newInstance(
                            100,
                            getLocalizedResourceString("C42"),
                            getLocalizedResourceString("C43"),
                            getString(R.string.mid_10000000),
                            2,
                            getLocalizedResourceString("C27"),
                            null, false);

                    FragmentTransaction ft = getSupportFragmentManager()
                            .beginTransaction();
                    ft.add(dialog, null);
                    // commitAllowingStateLoss lets the dialog be added even if the activity state
                    // was already saved when the result arrives, instead of throwing as a plain
                    // commit would.
                    ft.commitAllowingStateLoss();

                } else {
                    // アプリが正常な場合

                    if (!SPUtils.getBoolean("USER_AGREEMENT", false)) {
                        // 一度も利用規約に同意していない場合はダイアログを表示する
                        LanguageSelectionFragment fragment = LanguageSelectionFragment.newInstance(null, false);
                        // First-run chain: choosing a language shows the user agreement dialog,
                        // whose OK or Cancel lands in onUserAgreementOK or onUserAgreementCancel.
                        fragment.setOnLanguageSelectionListener(mLanguageSelectionListener);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.add(fragment, null);
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * 言語選択ダイアログの言語選択時の処理
     */
    private LanguageSelectionFragment.OnLanguageSelectionListener mLanguageSelectionListener = new LanguageSelectionFragment.OnLanguageSelectionListener() {

        @Override
        public void onLanguageSelected(LanguageBean obj) {
            // Registers this activity as the agreement listener so accepting starts
            // connectToServer and cancelling closes the screen; initialize then reruns so texts
            // follow the chosen language.
            UserAgreementDialog dialog = UserAgreementDialog.newInstance();
            dialog.setOnUserAgreementListener(TopActivity.this);
            dialog.show(getSupportFragmentManager(), "UserAgreementDialog");

            initialize();
        }
    };

    /**
     * アプリの証明書が正しいかをチェック.
     *
     * @param targetSignatureString 区切り文字抜きで比較対料にしたい証明書の16進変換後文字列
     * @return true=正しい、false=正しくない
     */
    protected boolean isApplicationValid(String targetSignatureString) {
        // Delegates the comparison to Utils.isCheck with the application context; the result
        // decides whether the invalid-app dialog appears.
        return Utils.isCheck(getApplicationContext(), targetSignatureString);
    }

    /**
     * サーバへ接続しデータを受け取る
     */
    private void connectToServer(String address) {

        // 利用資格処理
        int userAuthType = getUserAuthType();
        // Only types 1, 2, 3 and 1000 are handled; any other value leaves the screen as it is,
        // with no connection and no dialog.
        switch (userAuthType) {

            // Type 1 connects when a network is available; address goes straight to the task, and
            // callers pass null except selectCourse's simulated cases.
            case 1:
                if (Utils.isConnectionJudge(getApplicationContext())) {
                    // 有線LAN、WIFI接続時、モバイル通信接続時のプロファイル同期

                    // サーバ・アカウント情報取得
                    ServerLoginBean dataBean = createServerLoginBean();
                    new ConnectionAsyncTask(this, dataBean, this, UA).execute(address);
                }
                // 有線LAN、WIFI未接続でのネットワーク接続できない場合
                else {
                    // 初回ダウンロードがマスタ更新処理ダウンロード完了している場合
                    if (SPUtils.getBoolean("isDiffDownloaded", false)) {

                        // Offline but the update download already finished: the dummy image is
                        // hidden so its taps are no longer swallowed; without that download the
                        // login screen opens with the no-network message.
                        topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
                        topImgDummy.setVisibility(View.GONE);

                    } else {
                        // ネット接続なしエラー発生
                        startLoginActivity(false, getString(R.string.mid_00000013), false);
                    }
                }

                break;

            // Types 2 and 3 differ only in the message id given to the login screen; type 3 uses
            // the same message as the offline error in type 1.
            case 2:
                // ログイン画面へ遷移
                startLoginActivity(false, getString(R.string.mid_00000012), false);
                break;

            case 3:
                // ログイン画面へ遷移
                startLoginActivity(false, getString(R.string.mid_00000013), false);
                break;

            // Type 1000 shows the same invalid-app dialog as a failed certificate check in
            // onActivityResult.
            case 1000:
                // アプリが不正な場合
                MessageDialog dialog = MessageDialog.newInstance(
                        100,
                        getLocalizedResourceString("C42"),
                        getLocalizedResourceString("C43"),
                        getString(R.string.mid_10000000),
                        2,
                        getLocalizedResourceString("C27"),
                        null, false);

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(dialog, null);
                ft.commitAllowingStateLoss();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 初期表示
     */
    @Override
    public void initialize() {

        // 画像
        ImageView logo = (ImageView) findViewById(R.id.topImg);
        // initialize can run more than once, after the splash and after the first-run language
        // choice; each run re-reads the views and replaces their listeners, so handlers do not
        // pile up.
        if (sIsPromotion) {
            logo.setImageResource(R.drawable.img_top_group_pr);
        } else {
            logo.setImageResource(R.drawable.img_top_group);
        }

        // ボタン
        mStartBtn = (ImageButtonPlus) findViewById(R.id.startBtn);
        mStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside promotion, a chosen level whose flag is set goes to the grammar menu,
                // while no level or an unset flag goes to grammar selection; in promotion mode
                // grammar selection is always used.
                if (!sIsPromotion) {
                    // クラス未選択の場合教材選択画面へ遷移する。（クラス未選択＝登録なし）
                    if (mSelectLevel != null && mSelectLevel.flag) {
                        final Intent intent = new Intent(TopActivity.this, GrammarMenuActivity.class);
                        startActivity(intent);
                    } else {
                        final Intent intent = new Intent(TopActivity.this, GrammarSelectionActivity.class);
                        startActivity(intent);
                    }
                } else {
                    final Intent intent = new Intent(TopActivity.this, GrammarSelectionActivity.class);
                    startActivity(intent);
                }
            }
        });

        // ボタン（日本/アメリカ/他言語）
        mJpnBtn = (TextView) findViewById(R.id.jpnBtn);

        // ボタン（あいうえお順タスク画面へ遷移）
        ezoesikiMenuBtn = (TextView) findViewById(R.id.ezoesikiMenuBtn);
        // 多言語対応：ボタン名
        ezoesikiMenuBtn.setText(getLocalizedResourceString("40"));

        // The button label comes from the grammer preferences file, falling back to the default
        // language's display name when no language was saved yet.
        final SharedPreferences preference = getSharedPreferences("grammer", Context.MODE_PRIVATE);
        String displayName = preference.getString("select_lang_disp", LangConf.getDefalutLang().getDisplayName());
        mJpnBtn.setText(displayName);
        mJpnBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LanguageSelectionFragment fragment = LanguageSelectionFragment.newInstance();
                fragment.setOnLanguageSelectionListener(new LanguageSelectionFragment.OnLanguageSelectionListener() {
                    @Override
                    public void onLanguageSelected(LanguageBean obj) {
                        // The label and the localized menu text refresh only when
                        // isDoubleClickCheck passes, so a selection that fails that check leaves
                        // the old texts shown.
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
                final Intent intent = new Intent(TopActivity.this, EzoeshikiMenuActivity.class);
                startActivity(intent);
            }
        });

        if (!sIsPromotion) {
            // ボタン（クラス選択画面へ遷移）
            mClassesBtn = (TextViewPlus) findViewById(R.id.classesBtn);

            // Level name and id saved by an earlier selection; an empty name means no class is
            // registered and leaves the button blank.
            String selectLevelName = SPUtils.getString("SELECT_CLASS_CLASS_NAME", "");
            String selectLevelId = SPUtils.getString("SELECT_CLASS_CLASS_ID", "");

            // mSelectLevel is rebuilt from saved settings only when none is held yet or
            // AuthActivity flagged a new level; otherwise the static value from an earlier run is
            // kept even if the saved settings differ.
            if (!TextUtils.isEmpty(selectLevelName)
                    && (mSelectLevel == null || AuthActivity.isNewLevel)) {

                mSelectLevel = new LevelBean();
                mSelectLevel.level_id = selectLevelId;
                mSelectLevel.level_name = selectLevelName;

                // The saved values carry no flag, so it is copied from the first database level
                // whose id contains the saved id. A saved id b1 matches a row with id b1 and takes
                // its flag; an empty saved id matches the first row, since every string contains
                // the empty string.
                LevelDatabaseHelper dbHelper = new LevelDatabaseHelper(this);

                ArrayList<LevelBean> levelBeanList = dbHelper.getAllLevelBean();

                for (LevelBean levelBean : levelBeanList) {

                    if (levelBean.level_id.contains(selectLevelId)) {
                        mSelectLevel.flag = levelBean.flag;
                        break;
                    }
                }
                dbHelper.close();

                // Resetting the flag makes the next initialize keep the in-memory level instead of
                // reloading it.
                if (AuthActivity.isNewLevel) {
                    AuthActivity.isNewLevel = false;
                }
            }

            // クラス名表示
            mClassesBtn.setText(selectLevelName);
            // The class button also needs isDoubleClickCheck; the dialog opens with the current
            // level id, or an empty string when none is held, and the language stored under
            // select_lang.
            mClassesBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (isDoubleClickCheck()) {

                        // クラス選択ダイアログを表示
                        String lang = getSPKeyValueString("select_lang");
                        LevelSelectionFragment fragment = LevelSelectionFragment.newInstance(mSelectLevel != null ? mSelectLevel.level_id : "", lang);
                        fragment.setOnLevelSelectionListener(new LevelSelectionFragment.OnLevelSelectionListener() {
                            @Override
                            public void onLevelSelected(LevelBean level) {

                                // The choice updates only the static field and the button text;
                                // this listener saves nothing to settings.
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

    /**
     * Inherited hook with no action on this screen.
     */
    @Override
    public void showTop() {

    }

    public void onTest(View view) {
        // Opens the TestFileManager screen; the View parameter lets it serve as a click handler.
        startActivity(new Intent(this, TestFileManager.class));
    }

    public void onButton(View view) {
        // コピー元の内部DBのpath
        String sourcePath = getDatabasePath("grammar_memorization.sqlite").getAbsolutePath();
        // コピー先の外部ファイル領域のpath
        String path = new File(getExternalFilesDir(null), "grammar_memorization.sqlite").getAbsolutePath();
        // Copies the internal grammar database into the app's external files directory,
        // overwriting an earlier copy of the same name because FileOutputStream truncates the
        // target.
        File srcFile = new File(sourcePath);
        File dstFile = new File(path);
        try {
            FileInputStream srcInputStream = new FileInputStream(srcFile);
            FileOutputStream dstOutputStream = new FileOutputStream(dstFile);
            FileChannel srcChannel = srcInputStream.getChannel();
            FileChannel dstChannel = dstOutputStream.getChannel();
            // Requests the whole source from position 0 in one transferTo call; channels are
            // closed before their streams.
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            srcChannel.close();
            dstChannel.close();
            srcInputStream.close();
            dstOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onButton2(View view) {
        String dstPath = getDatabasePath("grammar_memorization.sqlite").getAbsolutePath();
        // Reverse of onButton: overwrites the internal database file with a copy read from a fixed
        // external path, failing with FileNotFoundException when that file is absent.
        String srcPath = "/storage/sdcard0/grammar_memorization.sqlite";
        File srcFile = new File(srcPath);
        File dstFile = new File(dstPath);
        try {
            FileInputStream srcInputStream = new FileInputStream(srcFile);
            FileOutputStream dstOutputStream = new FileOutputStream(dstFile);
            FileChannel srcChannel = srcInputStream.getChannel();
            FileChannel dstChannel = dstOutputStream.getChannel();
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
            srcChannel.close();
            dstChannel.close();
            srcInputStream.close();
            dstOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void onInputFiles(View view) {
        // Clears the saved chapter id by storing an empty string rather than removing the key.
        SPUtils.putString("SELECT_CHAPTER_ID", "");
    }

    /**
     * Streams srcFile into dstFile in 4096-byte chunks (1024 * 4) until read returns -1; a
     * 10000-byte file takes two full chunks and one of 1808 bytes.
     */
    private void copyFile(File srcFile, File dstFile) throws IOException {
        InputStream in = new FileInputStream(srcFile);
        OutputStream out = new FileOutputStream(dstFile);
        int DEFAULT_BUFFER_SIZE = 1024 * 4;
        byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
        while (true) {
            int n = in.read(buffer);
            if (-1 == n)
                break;
            out.write(buffer, 0, n);
        }
        in.close();
        out.close();
    }

    /**
     * Parallel arrays: index i pairs a table with the column rewritten in it, so both must keep
     * the same length and order; training appears twice for its two name columns.
     */
    private String[] tableList = {"training", "training", "lesson"};
    private String[] columnList = {"training_name", "training_name_e", "lesson_no"};

    public void onButtonChangeLesson(View view) {
        final GrammarDatabaseHelper helper = new GrammarDatabaseHelper(this, "grammar_memorization.sqlite");
        final SQLiteDatabase db = helper.getWritableDatabase();

        for (int i = 0; i < tableList.length; i++) {
            // Each statement replaces the saved lesson_label, default AL, with Lesson; for index 0
            // with no saved label it reads update training set training_name =
            // REPLACE(training_name, 'AL', 'Lesson');
            String sql = String.format(REPLACE_SQL, tableList[i], columnList[i], columnList[i], SPUtils.getString("lesson_label", "AL"), "Lesson");
            db.execSQL(sql);
        }
        db.close();
        helper.close();

        // Storing Lesson as the new label makes a second run replace Lesson with Lesson, so
        // repeating the method leaves the text unchanged.
        SPUtils.putString("lesson_label", "Lesson");
    }

    /**
     * Positional placeholders: 1 table, 2 target column, 3 source column, 4 text to find, 5
     * replacement; values are written into the SQL text rather than bound as arguments.
     */
    private static final String REPLACE_SQL = "update %1$s set %2$s = REPLACE(%3$s, '%4$s', '%5$s');";

    @Override
    public void onUserAgreementOK() {
        // Accepting the agreement starts the server connection with a null address, the same call
        // made after the splash when the agreement was accepted earlier.
        connectToServer(null);
    }

    @Override
    public void onUserAgreementCancel() {
        // Declining the agreement closes the top screen.
        finish();
    }

    /**
     * Lists simulated server outcomes; the chosen index sets the stored validity and grace
     * deadlines and calls connectToServer, with a test address whose suffix names the case or with
     * null.
     */
    private void selectCourse() {
        final CharSequence[] items = {
                "00 : 通常処理",
                "01 : APバージョン不正",
                "02 : UAが有効でない",
                "03 : 認証NG(認証セッションが無効)",
                "04 : アカウントロック",
                "05 : アカウント無効",
                "06 : 認証NG (ID・PW不一致)",
                "07 : APインスタンス上限",
                "90 : パラメータ不正",
                "99 : 予期せぬサーバ内部エラー",
                "TO : 認証要求タイムアウト",
                "00 : 認証セッション内＋猶予期間内で通常処理",
                "00 : 認証セッション切れ＋猶予期間外で通常処理",
                "00 : 認証セッション切れ＋猶予期間内で通常処理",
                "101 : レスポンス不正"
        };

        //分岐1：アラートダイアログを生成
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Make your selection");  //タイトル
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {

                // %1$s receives the response code text, such as 01 for item 1 or TO for item 10.
                final String PATH = "http://testserver.example/response%1$s.php";

                // Day counts added to the current time; the results are stored as epoch
                // milliseconds under VALID_PERIOD and GRACE_PERIOD.
                final int VALID_PERIOD = 5;
                final int GRACE_PERIOD = 10;
                Calendar calendar;
                switch (item) {
                    // Item 0 changes no deadlines; items 11 to 13 also pass a null address but
                    // first rewrite the stored deadlines.
                    case 0://00 : 通常処理
                        connectToServer(null);
                        break;
                    case 1://01 : APバージョン不正
                        // Calendar.add on DAY_OF_MONTH carries into the next month or year when
                        // needed, so the deadline is 5 calendar days ahead of now.
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "01"));
                        break;
                    case 2://02 : UAが有効でない
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "02"));
                        break;
                    case 3://03 : 認証NG(認証セッション無効)
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "03"));
                        break;
                    case 4://04 : アカウントロック
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "04"));
                        break;
                    case 5://05 : アカウント無効
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "05"));
                        break;
                    case 6://06 : 認証NG (ID・PW不一致)
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "06"));
                        break;
                    case 7://07 : APインスタンス上限
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "07"));
                        break;
                    case 8://90 : パラメータ不正
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "90"));
                        break;
                    case 9://99 : 予期せぬサーバ内部エラー
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "99"));
                        break;
                    case 10://TO : 認証要求タイムアウト
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(String.format(PATH, "TO"));
                        break;
                    case 11://00 : 認証セッション内＋猶予期間内で通常処理
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());
                        connectToServer(null);
                        break;
                    case 12://00 : 認証セッション切れ＋猶予期間外で通常処理
                        // Zero is the epoch start, so both deadlines are already in the past.
                        SPUtils.putLong("VALID_PERIOD", 0L);
                        SPUtils.putLong("GRACE_PERIOD", 0L);
                        connectToServer(null);
                        break;
                    case 13://00 : 認証セッション切れ＋猶予期間内で通常処理
                        // Validity is already past while the grace deadline stays 10 days ahead.
                        SPUtils.putLong("VALID_PERIOD", 0L);

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());

                        connectToServer(null);
                        break;
                    case 14://101 : レスポンス不正
                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, VALID_PERIOD);
                        SPUtils.putLong("VALID_PERIOD", calendar.getTimeInMillis());

                        calendar = Calendar.getInstance();
                        calendar.add(Calendar.DAY_OF_MONTH, GRACE_PERIOD);
                        SPUtils.putLong("GRACE_PERIOD", calendar.getTimeInMillis());
                        connectToServer(String.format(PATH, "101"));
                        break;

                }
            }
        });

        AlertDialog alert = builder.create();//ダイアログ生成
        alert.show();//表示
    }

    public void onTest2(View view) {
        try {
            final GrammarDatabaseHelper helper = new GrammarDatabaseHelper(this, "grammar_memorization.sqlite");
            final SQLiteDatabase db = helper.getWritableDatabase();

            // The LIKE pattern matches b2 anywhere in level_id, so every such row gets flag 1.
            String sql = "update level set flag = 1 where level_id like '%b2%';";
            db.execSQL(sql);

            db.close();
            helper.close();
            Toast.makeText(this, "成功", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            // Any failure, including opening the database, ends with a stack trace and a short
            // failure toast.
            e.printStackTrace();
            Toast.makeText(this, "失敗", Toast.LENGTH_LONG).show();
        }
    }

    private ImageView dummyField;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch views; the worker thread in secret only schedules the message.
     */
    final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The expected value is the decimal ids of the tapped views written back to back with
            // no separators, matching how secret builds the string.
            String answer = "2131493142213149314321314931442131493146";
            LogUtil.v("answer : " + answer + " builder.toString() : " + builder.toString());
            // 押されたビューIDの並びが一致した場合はログイン画面を表示する
            if (answer.equals(builder.toString())) {
                // A match hides the dummy image and opens the login screen with true as the first
                // argument, unlike every other login call in this class.
                topImgDummy = (ImageView) findViewById(R.id.topImgDummy);
                topImgDummy.setVisibility(View.GONE);
                startLoginActivity(true, getString(R.string.mid_20000013), false);
            }
            // Clearing both fields ends the window whether or not it matched, so the next tap
            // starts a fresh 3-second collection.
            thread = null;
            builder = null;
        }
    };

    private Thread thread = null;
    private StringBuilder builder = null;

    /**
     * The first tap starts a thread that schedules one message 3000 ms later; every tap within
     * that time appends its view id, and the handler then compares the collected string.
     */
    public void secret(View view) {
        if (thread == null) {
            thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    // sendMessageAtTime expects a time on the uptime clock, hence
                    // SystemClock.uptimeMillis rather than wall-clock time.
                    handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 3000);
                }
            });
            thread.start();
        }
        // builder is created lazily because handleMessage sets it to null; the thread starts
        // first, but its message arrives 3 seconds later, when builder holds at least this tap's
        // id.
        if (builder == null) {
            builder = new StringBuilder();
        }
        builder.append(view.getId());
    }
}
