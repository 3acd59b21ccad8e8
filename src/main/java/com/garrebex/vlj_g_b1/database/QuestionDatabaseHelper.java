/*
 * Reads question data from the grammar_memorization.sqlite database: question headers for one
 * category and level, the question_format rows for one question id, and a category's name. Each
 * method opens its own database handle, walks the cursor into plain beans or a string, and closes
 * the database before returning. Both list queries come back in ascending order of their sort
 * column.
 */
package com.garrebex.vlj_g_b1.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrebex.vlj_g_b1.bean.QuestionBean;
import com.garrebex.vlj_g_b1.bean.QuestionFormatBean;

import java.util.ArrayList;

/**
 * Question情報に対する操作を提供するクラス <br>
 *
 */
public class QuestionDatabaseHelper {

    // データベース接続オブジェクト
    private SQLiteOpenHelper dbHelper;
    /**
     * コンストラクタ
     *
     * @param context
     */
    public QuestionDatabaseHelper(Context context) {
        this.dbHelper = new GrammarDatabaseHelper(context, "grammar_memorization.sqlite");
    }

    /**
     * クローズ
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * Questionリストを取得します
     *
     * @param categoryId
     * @param level_id
     * @return
     */
    public ArrayList<QuestionBean> getQuestionHeader(long categoryId, String level_id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // 条件部
        String where = "category_id = ? and level_id = ?";
        // パラメータ
        String[] params = {String.valueOf(categoryId), level_id};


        // ソート
        String sort = "sort";

        // テーブルを操作（データを抽出）
        Cursor cursor = db.query("question", null, where, params,
                null, null, sort);

        // 取得データをLISTに格納
        ArrayList<QuestionBean> returnValue = new ArrayList<QuestionBean>();

        // Copies id, category_id, name and sort from each row. An empty result gives an empty
        // list, never null.
        while (cursor.moveToNext()) {

            QuestionBean question = new QuestionBean();
            question.id = cursor.getLong(cursor.getColumnIndex("id"));
            question.categoryId = cursor.getLong(cursor
                    .getColumnIndex("category_id"));
            question.name = cursor.getString(cursor
                    .getColumnIndex("name"));
            question.sort = cursor.getInt(cursor.getColumnIndex("sort"));
            returnValue.add(question);
        }
        // Closed after the loop so every row is read while the database is still open.
        db.close();

        return returnValue;
    }

    /**
     * QuestionFormatリストを取得します
     *
     * @param id
     * @return
     */
    public ArrayList<QuestionFormatBean> getQuestionFormat(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // 条件部
        String where = "question_id = ?";
        // パラメータ
        String[] params = {String.valueOf(id)};

        // ソート
        String sort = "sort";

        // テーブルを操作（データを抽出）
        Cursor cursor = db.query("question_format", null, where,
                params, null, null, sort);

        // 取得データをLISTに格納
        ArrayList<QuestionFormatBean> returnValue = new ArrayList<QuestionFormatBean>();

        // Rows arrive already ordered by sort, so the list keeps that order without further
        // sorting.
        while (cursor.moveToNext()) {

            QuestionFormatBean description = new QuestionFormatBean();
            description.id = cursor.getLong(cursor.getColumnIndex("id"));
            description.questionId = cursor.getLong(cursor.getColumnIndex("question_id"));
            description.name = cursor.getString(cursor.getColumnIndex("name"));
            description.sort = cursor.getInt(cursor.getColumnIndex("sort"));

            returnValue.add(description);
        }
        db.close();
        return returnValue;
    }

    /**
     * Reads the name column of the category row whose id matches. Returns an empty string rather
     * than null when no row exists, so callers can use the result directly.
     */
    public String getCategoryName(long id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // 条件部
        String where = "id = ?";
        // パラメータ
        String[] params = {String.valueOf(id)};

        // ソート
        String sort = null;

        // テーブルを操作（データを抽出）
        Cursor cursor = db.query("category", null, where, params,
                null, null, sort);

        String name = "";

        if (cursor.moveToNext()) {

            name = cursor.getString(cursor.getColumnIndex("name"));
        }

        db.close();

        return name;
    }

}
