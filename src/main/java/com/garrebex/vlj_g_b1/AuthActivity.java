/*
 * Fills in the app-specific steps of the shared login flow. It builds the login request from saved
 * preferences and the local level and training tables, records the levels the server returns,
 * chooses the selected class, shows notices and starts content downloads. Downloaded user data is
 * written into grammar_memorization.sqlite through one transaction whose steps must run in order.
 * open or userDataOpen begins it, sql and userDataTraining write through it,
 * setTransactionSuccessful or userDataTransactionSuccessful marks it, and close ends it and
 * releases the database.
 */
package com.garrebex.vlj_g_b1;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.bean.Level;
import com.garrebex.vlj_common.connection.FileDownloadAsyncTask;
import com.garrebex.vlj_common.connection.bean.AuthResultBean;
import com.garrebex.vlj_common.connection.bean.DiffUrl;
import com.garrebex.vlj_common.connection.bean.Information;
import com.garrebex.vlj_common.connection.bean.LevelRequest;
import com.garrebex.vlj_common.connection.bean.LevelResponse;
import com.garrebex.vlj_common.connection.bean.MyWordList;
import com.garrebex.vlj_common.connection.bean.ServerLoginBean;
import com.garrebex.vlj_common.connection.bean.TrainingList;
import com.garrebex.vlj_common.connection.bean.WordList;
import com.garrebex.vlj_common.dialog.InformationListFragment;
import com.garrebex.vlj_common.listener.OnDialogShowListener;
import com.garrebex.vlj_common.task.RefreshUserDataTask;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_common.util.Utils;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_g_b1.bean.ChapterBean;
import com.garrebex.vlj_g_b1.bean.LevelBean;
import com.garrebex.vlj_g_b1.database.ChapterDatabaseHelper;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.database.LevelDatabaseHelper;
import com.garrebex.vlj_g_b1.init.InitializeDatabaseTask;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 認証を行うクラス
 */
public abstract class AuthActivity extends CommonAuthActivity implements OnDialogShowListener {
    /**
     * These four buttons are made unclickable while showInformation adds the notice list, and
     * clickable again in onShow.
     */
    protected ImageButtonPlus mStartBtn;
    protected TextView mJpnBtn;
    protected TextViewPlus mClassesBtn;
    protected TextView ezoesikiMenuBtn;
    //クラス再生成があるかどうか
    public static boolean isNewLevel = false;
    /**
     * Both are set by open and nulled by close; updateContentsVersion reopens them lazily if they
     * are missing or the database is closed.
     */
    private GrammarDatabaseHelper dbHelper;
    private SQLiteDatabase db;


    @Override
    public void onShow() {
        // Undoes the click lock that showInformation applies while notices are shown.
        ezoesikiMenuBtn.setClickable(true);
        mStartBtn.setClickable(true);
        mJpnBtn.setClickable(true);
        mClassesBtn.setClickable(true);
    }

    /**
     * Insert処理トランザクション開始
     * @return 常にtrue
     * */
    @Override
    public boolean open() {
        // Each call creates a new helper and begins a transaction that stays open until close ends
        // it.
        dbHelper = new GrammarDatabaseHelper(getApplicationContext(), "grammar_memorization.sqlite");
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        return true;
    }

    @Override
    public boolean sql(String sql) {
        // A failed statement returns false instead of throwing, and the transaction is left open,
        // so the caller decides whether to continue.
        boolean result = false;
        try {
            db.execSQL(sql);
            result = true;
        } catch (SQLException e) {
            //SQL実行が失敗した場合はfalseを返す
        }
        return result;
    }

    @Override
    public void setTransactionSuccessful() {
        // Only marks the transaction; the commit happens when close calls endTransaction.
        db.setTransactionSuccessful();
    }

    /**
     * Does nothing; the transaction is ended only by close, so it spans every write made after
     * open.
     */
    @Override
    public void endTransaction() {

    }

    @Override
    public boolean close() {
        boolean result;
        // endTransaction commits if the transaction was marked successful and rolls it back
        // otherwise. If open was never called, db is null, the exception is logged and false is
        // returned with the fields unchanged.
        try {
            db.endTransaction();
            db.close();
            dbHelper.close();
            db = null;
            dbHelper = null;
            result = true;
        } catch (Exception e) {
            LogUtil.e("AuthActivity#close", e);
            result = false;
        }

        return result;
    }

    @Override
    public boolean updateContentsVersion(String className, String classId, int contentsVersion) {
        // Reuses the connection from open when there is one and leaves it open afterwards, so a
        // later close still releases it.
        if (dbHelper == null) {
            dbHelper = new GrammarDatabaseHelper(getApplicationContext(), "grammar_memorization.sqlite");
        }
        if (db == null || !db.isOpen()) {
            db = dbHelper.getWritableDatabase();
        }
        Cursor csr;
        String whereCondition = "level_id = ?";
        String[] values = {classId};
        // The row count decides the path: with no row for this level_id it inserts the id, name
        // and version, and with an existing row it updates only contents_version.
        csr = db.query("level", null, whereCondition, values, null, null, null);
        int count = csr.getCount();
        csr.close();
        if (count == 0) {
            //インサート
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("level_id", classId);
                cv.put("level_name", className);
                cv.put("contents_version", contentsVersion);
                db.insert("level", null, cv);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        } else {
            //アップデート
            try {
                db.beginTransaction();
                ContentValues cv = new ContentValues();
                cv.put("contents_version", contentsVersion);
                db.update("level", cv, whereCondition, values);
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
        // Write errors are only printed, so the result is true whatever happened.
        return true;
    }

    @Override
    protected void setLevel(List<LevelResponse> levelList) {

        //クラス情報の取得
        LevelDatabaseHelper db = new LevelDatabaseHelper(this);
        String className = "";
        String classId = "";
        String defClassName = SPUtils.getString("SELECT_CLASS_CLASS_NAME", "");

        // The last level in the list that is not a gra_ common level becomes the candidate, cut at
        // the first '-'. For example, level_id "b1-02" named "B1-Part2" gives classId "b1" and
        // className "B1".
        for (LevelResponse resBean : levelList) {
            if (db.insertClasses(resBean.getLevel_id(), resBean.getLevel_name(), resBean.getContent_version())) {
                // isNewLevel is set whenever insertClasses returns true for any level.
                isNewLevel = true;
            }
            //レベルID先頭がgra_ かつcommonが含まれる場合は選択候補にしない
            String levelId = resBean.getLevel_id();
            if (levelId.startsWith("gra_") && levelId.contains("common")) {
            } else {
                //選択候補のレベルを更新
                className = resBean.getLevel_name().split("-")[0];
                classId = resBean.getLevel_id().split("-")[0];
            }
        }
        //クラス情報が未設定もしくは新しいレベルがあった場合
        if (TextUtils.isEmpty(defClassName) || isNewLevel) {
            // The candidate is stored only when no class was saved yet or a new level was seen. If
            // every level was skipped, the stored name and id become empty strings.
            SPUtils.putString("SELECT_CLASS_CLASS_NAME", className);
            SPUtils.putString("SELECT_CLASS_CLASS_ID", classId);
        }
        db.close();
    }

    @Override
    protected void showInformation(AuthResultBean bean, boolean mIsUserDataDownload) {

        ArrayList<Information> infoList = new ArrayList<Information>(bean.getInfo_list());
        // みんなのお知らせの表示
        if (infoList != null && !infoList.isEmpty()) {
            ezoesikiMenuBtn.setClickable(false);
            mStartBtn.setClickable(false);
            mJpnBtn.setClickable(false);
            mClassesBtn.setClickable(false);
            InformationListFragment fragment = InformationListFragment.newInstance(infoList);
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(fragment, null);
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the cost of losing it on restore.
            ft.commitAllowingStateLoss();
        }
        //章IDの作成
        if (SPUtils.getString("SELECT_CHAPTER_ID", null) == null) {
            // Chapter ids are built only when none are saved: the ids of the selected class's
            // chapters are joined with commas, so chapters 3, 5 and 7 give "3,5,7". With no
            // selected class, nothing is saved.
            ChapterDatabaseHelper chapterDatabaseHelper = new ChapterDatabaseHelper(this);
            String classId = SPUtils.getString("SELECT_CLASS_CLASS_ID", null);
            if (!TextUtils.isEmpty(classId)) {
                ArrayList<ChapterBean> beans = chapterDatabaseHelper.getChapter(classId);
                List<String> temp = new ArrayList<>();
                for (ChapterBean bn : beans) {
                    temp.add(String.valueOf(bn.id));
                }
                String str = TextUtils.join(",", temp);
                SPUtils.putString("SELECT_CHAPTER_ID", str);
            }
        }

        // Local training rows are always cleared. Server rows are reinserted only when user data
        // was downloaded; otherwise the table is left empty.
        TrainingMemorizationDatabaseHelper dbHelper = new TrainingMemorizationDatabaseHelper(this);
        //全データ削除
        dbHelper.deleteUserData();
        //トレーニングを挿入
        if (mIsUserDataDownload) {
            ArrayList<TrainingList> trlist = bean.getTraining_list();
            for (TrainingList trainingList : trlist) {
                dbHelper.insertUserData(trainingList.getTraining_lesson_id(), trainingList.getTraining_id(), trainingList.getTraining_learned());
            }
        }
        //新しいクラスがあればorderの最も大きいクラスを選択
        String newClassIds = SPUtils.getString("SP_KEY_NEW_CLASS_ID", "");
        LevelDatabaseHelper levelDatabaseHelper = new LevelDatabaseHelper(this);
        // 全アイテムの取得
        ArrayList<LevelBean> levelList = levelDatabaseHelper.getAllLevelBean();
        levelDatabaseHelper.close();
        String className;
        String classId;
        //新しいクラスがない場合は選択中のクラス名を更新
        if (TextUtils.isEmpty(newClassIds)) {
            // Matches on the part of level_id before the first '-' and takes the name before the
            // first ',' and '-' of level_name, so "B1-Part2,3" gives "B1".
            String selClassId = SPUtils.getString("SELECT_CLASS_CLASS_ID", "");
            for (LevelBean levelBean : levelList) {
                classId = levelBean.level_id.split("-")[0];
                if (classId.equals(selClassId)) {
                    String[] lle = levelBean.level_name.split(",");
                    className = lle[0].split("-")[0];
                    //選択されたレベルを更新
                    SPUtils.putString("SELECT_CLASS_CLASS_NAME", className);
                    break;
                }
            }
        } else {
            List<String> newClassIdAry = Arrays.asList(newClassIds.split(","));
            // Starts at the lowest int, so any matching level can win the first comparison.
            int order = Integer.MIN_VALUE;
            // Preset to the saved selection, so if no new id matches a level the preferences are
            // rewritten with the same values.
            className = SPUtils.getString("SELECT_CLASS_CLASS_NAME", "");
            classId = SPUtils.getString("SELECT_CLASS_CLASS_ID", "");
            for (String newClassId : newClassIdAry) {
                //gra_ かつcommonを含むレベルはスキップ
                if (newClassId.startsWith("gra_") && newClassId.contains("common")) {
                    continue;
                }
                //レベルからorderを取得して大きいもののレベル名とレベルIDを選択
                for (LevelBean levelBean : levelList) {
                    if (levelBean.level_id.equals(newClassId)) {
                        String[] levelName = levelBean.level_name.split(",");
                        //order取得
                        int levelOrder = 0;
                        // level_name carries the order after a comma; a name without one counts as
                        // order 0.
                        if (levelName.length >= 2) {
                            levelOrder = Integer.valueOf(levelName[1]);
                        }
                        //orderが大きい場合は選択を設定しorderを更新する
                        if (order < levelOrder) {
                            // The strict comparison keeps the earlier id on a tie. For example,
                            // new ids "b1-01,b2-01" named "B1-A,3" and "B2-A,5" select className
                            // "B2" and classId "b2".
                            order = levelOrder;
                            className = levelName[0].split("-")[0];
                            classId = newClassId.split("-")[0];
                        }
                        break;
                    }
                }
            }
            //選択されたレベルを更新
            SPUtils.putString("SELECT_CLASS_CLASS_NAME", className);
            SPUtils.putString("SELECT_CLASS_CLASS_ID", classId);
            // Clearing the new-class keys makes the next call take the no-new-class path;
            // isNewLevel is raised even if the selection stayed the same.
            SPUtils.putString("SP_KEY_NEW_CLASS_ID", "");
            SPUtils.putString("SP_KEY_NEW_CLASS_NAME", "");
            isNewLevel = true;
        }

        dbHelper.close();

        // Hides the placeholder image that changeUserInfo shows, then initialize continues the
        // flow.
        ImageView img = (ImageView) findViewById(R.id.topImgDummy);
        img.setVisibility(View.GONE);

        initialize();
    }


    @Override
    protected void startDownload(AuthResultBean resultBean) {
        // The download task gets this map of level id to local content version along with the
        // result bean; the checked download list is stored on mResultBean first.
        Map<String, Integer> classList = getLevel();

        //ファイルダウンロードの実行
        ArrayList<DiffUrl> lst = resultBean.getDiffurl_list();
        //ダウンロードリストチェック
        ArrayList<DiffUrl> downloadlist = checkContentsDownloaded(lst);
        mResultBean.setDownloadList(downloadlist);
        FileDownloadAsyncTask task = new FileDownloadAsyncTask(this, resultBean, classList, this);
        task.execute();
    }

    @Override
    protected ServerLoginBean createServerLoginBean() {
        // Missing preferences fall back to empty strings.
        String id = SPUtils.getString("USER_ID", "");
        String pwd = SPUtils.getString("PWD", "");
        //ServerLoginBeanの生成(type:1)
        ServerLoginBean bean = new ServerLoginBean();
        bean.setUid(id);
        bean.setPwd(pwd);
        bean.setType(1);
        bean.setVersion(Utils.getApplicationVersionCode(this));
        bean.setInstance_id(SPUtils.getString("AP_INSTANCE_ID", ""));
        bean.setSession_id(SPUtils.getString("SESSION_ID", ""));

        // The local level versions and training progress are sent with the login; each helper is
        // closed right after its read.
        LevelDatabaseHelper levelHelper = new LevelDatabaseHelper(this);
        ArrayList<LevelRequest> levelList = levelHelper.getLevelRequest();
        levelHelper.close();

        TrainingMemorizationDatabaseHelper trainingHelper = new TrainingMemorizationDatabaseHelper(this);
        ArrayList<TrainingList> trainingList = trainingHelper.getUserDataTrainingList();
        trainingHelper.close();

        bean.setLevel_list(levelList);
        bean.setTraining_list(trainingList);

        return bean;
    }

    @Override
    protected Map<String, Integer> getLevel() {
        LevelDatabaseHelper db = new LevelDatabaseHelper(this);
        ArrayList<Level> classArray = db.getAllLevel();

        //レベルIDとコンテンツバージョンをMapで保持する
        Map<String, Integer> classMap = new HashMap<>();
        // A level id that appears twice keeps the version of its later entry.
        for (Level classBean : classArray) {
            classMap.put(classBean.getLevel_id(), classBean.getContent_version());
        }

        db.close();
        return classMap;
    }

    @Override
    public boolean userDataOpen() {
        // User data shares the grammar database transaction begun by open, so the same close ends
        // it.
        open();
        return true;
    }

    @Override
    public boolean userDataWord(WordList word) {
        // Word and my-word entries are accepted and discarded; returning true lets the import
        // continue.
        return true;
    }

    @Override
    public boolean userDataMyWord(MyWordList word) {
        return true;
    }

    @Override
    public boolean userDataTraining(TrainingList training) {
        boolean result;
        try {
            // Writes through the database opened by userDataOpen; if it was not opened, the
            // exception is caught and false is returned.
            dbHelper.insertUserDataTraining(getApplicationContext(), training, db);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public boolean userDataTransactionSuccessful() {
        boolean result;
        // Returns false when no database is open, and then nothing is marked.
        if (db != null) {
            db.setTransactionSuccessful();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public boolean userDataClose() {
        // The result of close is ignored; this always returns true.
        close();
        return true;
    }

    @Override
    protected void googlePlay() {
        // Opens the download page in whichever app handles ACTION_VIEW for the URI.
        Uri uri = Uri.parse("http://downloads.example/dl");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    public void deleteMemorization() {
        // Clears the INIT flag; no tables are touched here.
        SPUtils.putBoolean("INIT", false);
    }

    @Override
    public void deleteFailure() {

    }

    @Override
    public void deleteSuccess() {
        // After a successful delete, the database initialization task runs again.
        InitializeDatabaseTask initializeTask = new InitializeDatabaseTask(AuthActivity.this, this);
        initializeTask.execute();
    }

    @Override
    protected void changeUserInfo() {
        // Shows the placeholder image while user data refreshes; showInformation hides it.
        ImageView img = (ImageView) findViewById(R.id.topImgDummy);
        img.setVisibility(View.VISIBLE);
        RefreshUserDataTask task = new RefreshUserDataTask(this, this);
        task.execute();
    }
}
