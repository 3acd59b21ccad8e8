/*
 * Reads chapter rows from the lesson_group table of the user-data database file for one level.
 * getChapter opens a readable database through a GrammarDatabaseHelper, matches level_id with
 * LIKE, sorts by the sort column, and maps id and name into ChapterBean objects. close releases
 * the helper when the caller is done.
 */
package com.garrebex.vlj_g_b1.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrebex.vlj_g_b1.bean.ChapterBean;

import java.util.ArrayList;

public class ChapterDatabaseHelper {

    private static final String LESSON_GROUP_TABLE_NAME = "lesson_group";
    private static final String ID = "id";
    private static final String LESSON_GROUP_NAME = "lesson_group_name";
    private static final String LEVEL_ID = "level_id";
    private static final String LESSON_GROUP_NAME_E = "lesson_group_name_e";
    private static final String SORT = "sort";

    private Context context;
    private SQLiteOpenHelper dbHelper;

    public ChapterDatabaseHelper(Context context) {
        this.context = context;
        // Always opens the user-data file, not the master file, so lesson_group must have been
        // copied into it beforehand.
        dbHelper = new GrammarDatabaseHelper(this.context, GrammarDatabaseHelper.SRC_MEMORIZATION_DB_NAME);
    }

    public void close() {
        dbHelper.close();
    }

    public ArrayList<ChapterBean> getChapter(String levelId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String selection = LEVEL_ID + " like ?";
        // The value is wrapped in % so any level_id that contains levelId matches; for example "1"
        // also matches "10" and "21".
        String[] selectionArgs = {"%" + levelId + "%"};
        String orderBy = SORT;
        Cursor cursor = db.query(LESSON_GROUP_TABLE_NAME, null, selection,
                selectionArgs, null, null, orderBy);
        ArrayList<ChapterBean> returnValue = new ArrayList<ChapterBean>();

        // Each row becomes one bean in query order; no rows gives an empty list, not null.
        while (cursor.moveToNext()) {
            ChapterBean bean = new ChapterBean();
            bean.id = cursor.getLong(cursor.getColumnIndex(ID));
            bean.lessonGroupMame = cursor
                    .getString(cursor.getColumnIndex(LESSON_GROUP_NAME));
            returnValue.add(bean);
        }
        db.close();
        return returnValue;
    }

}
