/*
 * Reads and updates rows of the level table in the grammar_memorization.sqlite database, opened
 * through GrammarDatabaseHelper. Three readers scan every row and map it to LevelRequest,
 * LevelBean or Level; they differ only in which columns they copy. getSelectLevel fetches one row
 * by its id, and insertClasses rewrites the name of an existing level. Each method gets its own
 * database handle and closes it before returning, so the methods can be called in any order once
 * the helper is constructed.
 */
package com.garrebex.vlj_g_b1.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrebex.vlj_common.bean.Level;
import com.garrebex.vlj_common.connection.bean.LevelRequest;
import com.garrebex.vlj_g_b1.bean.LevelBean;

import java.util.ArrayList;

/**
 * Level情報に対する操作を提供するクラス <br>
 *
 */
public class LevelDatabaseHelper {

    //Table name
    private static final String TABLE_NAME = "level";

    //Column names
    private static final String ID = "id";
    private static final String LEVEL_ID = "level_id";
    private static final String LEVEL_NAME = "level_name";
    private static final String CONTENT_VERSION = "contents_version";
    private static final String FLAG = "flag";

    // データベース接続オブジェクト
    private SQLiteOpenHelper dbHelper;

    /**
     * コンストラクタ
     *
     * @param context
     */
    public LevelDatabaseHelper(Context context) {
        this.dbHelper = new GrammarDatabaseHelper(context, "grammar_memorization.sqlite");
    }

    /**
     * クローズ
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Copies only level_id and contents_version from each row. Rows come back in the table's
     * natural order because no ORDER BY is given.
     */
    public ArrayList<LevelRequest> getLevelRequest() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        ArrayList<LevelRequest> returnValue = new ArrayList<>();

        while (cursor.moveToNext()) {

            LevelRequest level = new LevelRequest();
            level.setLevel_id(cursor.getString(cursor.getColumnIndex(LEVEL_ID)));
            level.setContent_version(cursor.getInt(cursor.getColumnIndex(CONTENT_VERSION)));

            returnValue.add(level);
        }
        // Closed only after the loop, because the cursor reads rows from the open database as it
        // advances.
        db.close();
        return returnValue;
    }

    public ArrayList<LevelBean> getAllLevelBean() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        ArrayList<LevelBean> returnValue = new ArrayList<>();

        while (cursor.moveToNext()) {
            LevelBean level = changeBean(cursor);

            returnValue.add(level);
        }
        db.close();
        return returnValue;
    }

    public ArrayList<Level> getAllLevel() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

        ArrayList<Level> returnValue = new ArrayList<>();

        while (cursor.moveToNext()) {

            // Unlike getAllLevelBean, this reader does not read the flag column.
            Level level = new Level();
            level.id = cursor.getLong(cursor.getColumnIndex(ID));
            level.setLevel_id(cursor.getString(cursor.getColumnIndex(LEVEL_ID)));
            level.setLevel_name(cursor.getString(cursor.getColumnIndex(LEVEL_NAME)));
            level.setContent_version(cursor.getInt(cursor.getColumnIndex(CONTENT_VERSION)));

            returnValue.add(level);
        }
        db.close();
        return returnValue;
    }

    private LevelBean changeBean(Cursor cursor) {
        LevelBean level = new LevelBean();

        level.id = cursor.getLong(cursor.getColumnIndex(ID));
        level.level_id = cursor.getString(cursor.getColumnIndex(LEVEL_ID));
        level.level_name = cursor.getString(cursor.getColumnIndex(LEVEL_NAME));
        level.content_version = cursor.getInt(cursor.getColumnIndex(CONTENT_VERSION));
        // The integer flag column becomes a boolean: any non-zero value such as 1 gives true, and
        // 0 gives false.
        level.flag = cursor.getInt(cursor.getColumnIndex(FLAG)) != 0;

        return level;
    }

    /**
     * Looks up by the primary id column, not level_id. Returns null when no row matches, and the
     * first row if several do.
     */
    public LevelBean getSelectLevel(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String selection = ID + "= ?";
        String selectionArgs[] = {String.valueOf(id)};

        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

        LevelBean level = null;

        if (cursor.moveToNext()) {
            level = changeBean(cursor);
        }
        db.close();
        return level;
    }

    /**
     * Matches the row by level_id and, if one exists, overwrites its level_id and level_name
     * inside a transaction. When no row matches, the table is left unchanged and nothing is
     * inserted.
     */
    public boolean insertClasses(String levelId, String levelName, int contentVersion) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        boolean newItem = false;

        String selection = LEVEL_ID + " = ?";
        String selectionArgs[] = {levelId};

        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null);

        // A count of 0 skips the transaction and the update entirely.
        if (cursor.getCount() != 0) {
            try {
                db.beginTransaction();

                String upWhere = LEVEL_ID + " = ?";
                String upArgs[] = {String.valueOf(levelId)};

                ContentValues levels = new ContentValues();
                levels.put(LEVEL_ID, levelId);
                levels.put(LEVEL_NAME, levelName);

                db.update(TABLE_NAME, levels, upWhere, upArgs);
                // Marks the transaction for commit. If update throws, this line is skipped and
                // endTransaction rolls the change back.
                db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }

        db.close();

        // newItem is not reassigned above, so the result is false both when a row was updated and
        // when none matched.
        return newItem;
    }

}
