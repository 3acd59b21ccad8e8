/*
 * Prepares and syncs the app's two SQLite files: a master file chosen by TopActivity.sIsPromotion
 * and a user-data file. createAndUpdateDatabase runs only when either file is missing. It then
 * re-copies both files from assets, copies the listed content tables from master into the user
 * file through an ATTACH, carries over rows from the previous user file, and clears the update
 * flag in preferences. isDBUse tells callers whether the files can be used as they are. Instances
 * are plain open helpers on a named file with version 1 and no schema work.
 */
package com.garrebex.vlj_g_b1.database;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrebex.vlj_common.connection.bean.TrainingList;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.TopActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class GrammarDatabaseHelper extends SQLiteOpenHelper {
    public static final String SRC_MASTER_DB_NAME_PR = "grammar.sqlite";
    public static final String SRC_MASTER_DB_NAME_BIZ = "grammarbiz.sqlite";
    /**
     * Evaluated once when the class is initialised, so it reflects TopActivity.sIsPromotion at
     * that moment; a later change of the flag does not change it, while a new call to
     * getMasterDBName would.
     */
    public static final String SRC_MASTER_DB_NAME = getMasterDBName();

    /** ユーザーデータDBファイル名 */
    public static final String SRC_MEMORIZATION_DB_NAME = "grammar_memorization.sqlite";

    /** ユーザーデータDBファイル名_変更後 */
    private static final String SRC_MEMORIZATION_RENAMED_DB_NAME = "grammar_memorization_old.sqlite";

    /** エクスポート対象テーブルリスト */
    private static final List<String> EXPORT_TABLES = new ArrayList<String>();
    private static String CREATE_USER_DATA_MEMO = null;
    static {
        // Table definition for the attached user file (schema memo); it runs only in
        // copyTableAndDataFromMasterDBToMemoryDB, and only when not in promotion mode.
        CREATE_USER_DATA_MEMO = new StringBuilder() //
                .append("CREATE TABLE IF NOT EXISTS memo.user_data_upload_grammar_memorization (")//
                .append("id INTEGER PRIMARY KEY,")//
                .append("lesson_id INTEGER NOT NULL,")//
                .append("training_id INTEGER NOT NULL,") //
                .append("is_learned INTEGER NOT NULL,") //
                .append("flag INTEGER NOT NULL DEFAULT 0);") //
                .toString(); //
        // Tables whose schema and rows are copied from master into the user file on each rebuild;
        // a name that master lacks is logged and skipped.
        EXPORT_TABLES.add("card");
        EXPORT_TABLES.add("lesson_group");
        EXPORT_TABLES.add("grammar_card_position");
        EXPORT_TABLES.add("grammar_basic_pattern");
        EXPORT_TABLES.add("grammar_anime");
        EXPORT_TABLES.add("training_a_pattern");
        EXPORT_TABLES.add("particle");
        EXPORT_TABLES.add("localization_ui");
        EXPORT_TABLES.add("question_format");
        EXPORT_TABLES.add("category");
        EXPORT_TABLES.add("level");
        EXPORT_TABLES.add("training_normal_choice");
        EXPORT_TABLES.add("question");
        EXPORT_TABLES.add("training_jubako_sound");
        EXPORT_TABLES.add("training");
        EXPORT_TABLES.add("training_normal");
        EXPORT_TABLES.add("training_tense_choice");
        EXPORT_TABLES.add("training_utiyoso_choice");
        EXPORT_TABLES.add("training_utiyoso");
        EXPORT_TABLES.add("training_tense");
        EXPORT_TABLES.add("training_jubako");
        EXPORT_TABLES.add("lesson");
        EXPORT_TABLES.add("lang");
    }

    /** ユーザーDBを外部ストレージへコピーするかどうかのフラグ。 */
    public static boolean isCheck = false;
    protected SQLiteDatabase dbM;

    /**
     * A true promotion flag gives grammar.sqlite, and false gives grammarbiz.sqlite.
     */
    public static String getMasterDBName() {
        return TopActivity.sIsPromotion ? SRC_MASTER_DB_NAME_PR
                : SRC_MASTER_DB_NAME_BIZ;
    }

    public GrammarDatabaseHelper(Context context) {
        this(context, SRC_MASTER_DB_NAME);
    }

    /**
     * コンストラクタ
     *
     * @param context アプリケーションContext
     * @param dbName DB名
     */
    public GrammarDatabaseHelper(Context context, String dbName) {
        // Version 1, with empty onCreate and onUpgrade: opening only creates an empty file if none
        // exists, and all tables come from the asset copies.
        super(context, dbName, null, 1);
    }

    /**
     * DBがすでに作成されていて、かつDB更新フラグが立っていない場合のみDBを利用する。
     */
    public static boolean isDBUse(Context context) {
        boolean isExistForMasterDB = isExistDatabase(context,
                SRC_MASTER_DB_NAME);
        boolean isExistForMemoryDB = isExistDatabase(context,
                SRC_MEMORIZATION_DB_NAME);
        // Usable only when both files exist and no update is pending; for example, both files
        // present with sUpdateDBFlag true gives false.
        return !TopActivity.sUpdateDBFlag && isExistForMasterDB
                && isExistForMemoryDB;
    }

    /**
     * 対象DBの新規作成及びバージョンアップ作業を行う。
     *
     * @param activity Activity
     * @param isDeleteLocalizationUi trueの場合、旧ユーザーDBの全テーブルを移行する
     * @throws Exception 例外
     */
    public static void createAndUpdateDatabase(Activity activity, boolean isDeleteLocalizationUi) throws Exception {
        boolean isExistForMasterDB = isExistDatabase(activity, SRC_MASTER_DB_NAME);
        boolean isExistForMemoryDB = isExistDatabase(activity, SRC_MEMORIZATION_DB_NAME);

        // A rebuild happens only when a file is missing; with both present nothing runs here, even
        // if sUpdateDBFlag is set.
        if (!isExistForMasterDB || !isExistForMemoryDB) {
            // マスタDBがある場合は削除し、assetsからコピーし直す。
            if (isExistForMasterDB) {
                // The master file is deleted first so that it always comes fresh from assets,
                // matching the new user file.
                activity.getDatabasePath(SRC_MASTER_DB_NAME).delete();
            }
            copyDBFileFromAssets(activity, SRC_MASTER_DB_NAME);
            // ユーザーDBが存在する場合、一時ファイルを作成する。
            if (isExistForMemoryDB) {
                // Removes any leftover temp file so renameTo can succeed, then moves the current
                // user file aside so the asset copy can take its name while its rows are kept for
                // migration.
                activity.getDatabasePath(SRC_MEMORIZATION_RENAMED_DB_NAME).delete();
                activity.getDatabasePath(SRC_MEMORIZATION_DB_NAME)
                        .renameTo(activity.getDatabasePath(SRC_MEMORIZATION_RENAMED_DB_NAME));
                copyDBToLocalStorage(activity, SRC_MEMORIZATION_RENAMED_DB_NAME);
            }
            copyDBFileFromAssets(activity, SRC_MEMORIZATION_DB_NAME);
            // Must run after both asset copies, because it attaches the new user file to the new
            // master.
            copyTableAndDataFromMasterDBToMemoryDB(activity);
            if (isExistForMemoryDB) {
                // Old rows are copied last so they overwrite the freshly copied rows with the same
                // primary key, through INSERT OR REPLACE.
                copyMemoryDataFromOldToNew(
                        activity.getDatabasePath(SRC_MEMORIZATION_DB_NAME).getAbsolutePath(),
                        activity.getDatabasePath(SRC_MEMORIZATION_RENAMED_DB_NAME).getAbsolutePath(),
                        isDeleteLocalizationUi);
                // Reached only if the migration did not throw; otherwise the renamed file stays on
                // disk.
                activity.getDatabasePath(SRC_MEMORIZATION_RENAMED_DB_NAME).delete();
            }
            // DB更新フラグを戻す。
            TopActivity.sUpdateDBFlag = false;
            // Persists the cleared flag and a fixed version value under the keys DB and DBVersion.
            SPUtils.putBoolean("DB", TopActivity.sUpdateDBFlag);
            SPUtils.putInt("DBVersion", 30320);
        }
    }

    /**
     * 対象DBを外部ストレージへコピーする。
     *
     * @param context Activity
     * @param dbPath ローカルDBファイル名
     */
    public static void copyDBToLocalStorage(Activity context, String dbPath) {
        // Does nothing unless the static isCheck flag is true; errors are printed and swallowed,
        // so a failed copy does not stop the rebuild.
        if (isCheck) {
            final String INPUT_FILE = context.getDatabasePath(dbPath).getAbsolutePath();
            String OUTPUT_FILE = "/storage/sdcard0/" + dbPath;

            File iFile = new File(INPUT_FILE);
            File oFile = new File(OUTPUT_FILE);

            try {
                FileInputStream input = new FileInputStream(iFile);
                FileOutputStream output = new FileOutputStream(oFile);
                FileChannel iChannel = input.getChannel();
                FileChannel oChannel = output.getChannel();

                // Copies the whole file in one transferTo call, starting at offset 0.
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
    }

    /**
     * 指定したファイル名のデータベースが存在するかを返します。
     *
     * @param context Context
     * @param dbName  ファイル名
     * @return 有無
     */
    private static boolean isExistDatabase(Context context, String dbName) {
        // Checks only that a file exists at the app's database path; it does not open the file or
        // look at its tables.
        File dbFile = context.getDatabasePath(dbName);
        return dbFile.exists();
    }

    /**
     * SQLiteFileをassetsよりコピーする。
     *
     * @param context アプリケーションContext。
     * @param dbName  DB名。
     * @throws IOException 例外。
     */
    private static void copyDBFileFromAssets(Context context, String dbName)
            throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            // Opening and closing a helper first makes sure the file and its directory exist, so
            // the FileOutputStream below can be created; the asset bytes then overwrite that empty
            // file.
            GrammarDatabaseHelper dbHelper = new GrammarDatabaseHelper(context,
                    dbName);
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            db.close();

            input = new BufferedInputStream(context.getAssets().open(dbName));
            output = new BufferedOutputStream(new FileOutputStream(
                    context.getDatabasePath(dbName)));
            int c;
            // Copies one byte at a time through buffered streams; the asset must have exactly the
            // same name as dbName.
            while ((c = input.read()) != -1) {
                output.write(c);
            }
        } finally {
            // Close errors are ignored, so they cannot replace an exception thrown by the copy.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * マスタDBからユーザーDBへの同期を行う。
     *
     * @param context アプリケーションContext。
     * @throws Exception 例外。
     */
    private static void copyTableAndDataFromMasterDBToMemoryDB(Context context)
            throws Exception {
        SQLiteDatabase master = null;
        try {
            File userDataFile = context
                    .getDatabasePath(SRC_MEMORIZATION_DB_NAME);
            // With no user file there is nothing to sync into, and the method returns without
            // opening master.
            if (!userDataFile.exists()) {
                return;
            }
            // マスタDBをライター（汎用）でオープンし、ユーザーDBをアタッチする。
            master = SQLiteDatabase.openDatabase(context
                    .getDatabasePath(SRC_MASTER_DB_NAME).getAbsolutePath(),
                    null, SQLiteDatabase.OPEN_READWRITE);
            // Attaching lets one connection address user tables as memo.name and master tables by
            // their plain name.
            master.execSQL("attach database '"
                    + userDataFile.getAbsolutePath() + "' as memo;");
            // All drops, creates and inserts share one transaction; endTransaction in finally
            // rolls them back unless setTransactionSuccessful was reached.
            master.beginTransaction();
            for (String table : EXPORT_TABLES) {
                // テーブルが旧バージョンで存在する場合、削除する。
                master.execSQL("DROP TABLE IF EXISTS memo." + table);
                // テーブルを新規に作成する。
                Cursor c = master.rawQuery("SELECT sql FROM sqlite_master WHERE type = 'table' AND name = '" + table + "'", null);
                if (c.moveToFirst()) {
                    // Quotes are stripped so the text reads CREATE TABLE name; for example CREATE
                    // TABLE "card" (...) becomes CREATE TABLE card (...) and then CREATE TABLE
                    // memo.card (...). The DDL must begin exactly that way for the memo prefix to
                    // be added.
                    String sql = c.getString(0).replaceAll("\"", "");
                    sql = sql.replace("CREATE TABLE " + table, "CREATE TABLE memo." + table);
                    master.execSQL(sql);
                    // 全データのコピーを行う。
                    master.execSQL("INSERT OR REPLACE INTO memo." + table + " SELECT * FROM " + table);
                    LogUtil.v("copy", "table  : " + table);
                } else {
                    LogUtil.e("copy", "DDL is not found. table_name = " + table);
                }
            }
            // Runs only for the non-promotion build; a failure here is printed and ignored, so the
            // content copy still commits.
            if (!TopActivity.sIsPromotion) {
                try {
                    // 「未読/既読/学習済」 テーブルを作成する
                    master.execSQL(CREATE_USER_DATA_MEMO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            master.setTransactionSuccessful();
        } catch (Throwable e) {
            // The original error is rethrown after finally has ended the transaction and closed
            // the connection.
            throw e;
        } finally {
            if (master != null) {
                master.endTransaction();
                master.close();
            }
        }
    }

    /**
     * 移行前のユーザーデータを、移行後の新規アプリのDBにコピーする。
     *
     * @param newDBFilePath コピー先DBファイルパス。
     * @param oldDBFilePath コピー元DBファイルパス。
     * @param isDeleteLocalizationUi trueの場合は全テーブル、falseの場合はlangとlocalization_uiのみコピーする。
     */
    private static void copyMemoryDataFromOldToNew(String newDBFilePath, String oldDBFilePath, boolean isDeleteLocalizationUi) {
        SQLiteDatabase newDb = null;
        try {
            newDb = SQLiteDatabase.openDatabase(
                    newDBFilePath,
                    null, SQLiteDatabase.OPEN_READWRITE
            );
            // The old file is attached as old, so each table can be filled from old.name.
            newDb.execSQL("attach database '" + oldDBFilePath + "' as old;");
            newDb.beginTransaction();
            ArrayList<String> tableList = new ArrayList<String>();
            // True copies every table listed in the old file; false copies only lang and
            // localization_ui.
            if (isDeleteLocalizationUi) {
                Cursor c = newDb.rawQuery("SELECT name FROM old.sqlite_master WHERE type = 'table';", null);
                while (c.moveToNext()) {
                    tableList.add(c.getString(0));
                }
            } else {
                tableList.add("lang");
                tableList.add("localization_ui");
            }
            for (String table : tableList) {
                try {
                    // Each table is tried on its own: a table missing from either file, or with a
                    // different column count, is logged and skipped while the rest continue.
                    newDb.execSQL("INSERT OR REPLACE INTO " + table + " SELECT * FROM old." + table);
                    LogUtil.v("copy", "table  : " + table);
                } catch (Exception e) {
                    LogUtil.e("copy", "table is not found : " + table);
                }
            }
            newDb.setTransactionSuccessful();
        } finally {
            if (newDb != null) {
                newDb.endTransaction();
                newDb.close();
            }
        }
    }


    /**
     * 演習の学習状況をgrammar_memorizationテーブルに登録する。
     *
     * @param context アプリケーションContext
     * @param object  演習データ
     * @param dbM     登録先DB
     */
	public void insertUserDataTraining(Context context,
									   TrainingList object, SQLiteDatabase dbM) {
		// Writes to the database passed in, not to the dbM field.
		ContentValues value = new ContentValues();
		// 課ID
        value.put("lesson_id",
                object.getTraining_lesson_id());
		// 問いの種類ID
        value.put("training_id",
                object.getTraining_id());
		// 学習済フラグ
        value.put("is_learned",
                object.getTraining_learned());
		// Inserts one row holding the lesson, training and learned values; id is not set here.
		dbM.insert("grammar_memorization", null, value);
	}

    /**
     * Left empty because the schema comes from the asset files copied by copyDBFileFromAssets.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
