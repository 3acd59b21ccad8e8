/*
 * Reads lessons and their groups from the user-data database file. findLessonByAll runs a join of
 * lesson_group and lesson, filtered by level when an id is given, and folds the ordered rows into
 * an array of LessonGroup, each holding its list of Lesson. findLessonByLessonId loads a single
 * lesson by its id. Both open the database through the GrammarDatabaseHelper made in the
 * constructor, which close releases.
 */
package com.garrebex.vlj_g_b1.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 課データのデータベースヘルパー。
 * 
 */
public class LessonDatabaseHelper {

	static final String TAG = LessonDatabaseHelper.class.getSimpleName();
	/** データベースヘルパー */
	private SQLiteOpenHelper db;

	public LessonDatabaseHelper(Context context) {

		// Opens the user-data file, so lesson and lesson_group must already have been copied into
		// it.
		this.db = new GrammarDatabaseHelper(context,
				GrammarDatabaseHelper.SRC_MEMORIZATION_DB_NAME);
	}

	/**
	 * データベースを閉じる。
	 */
	public void close() {
		db.close();
	}

	/** 指定した級IDのレッスンを取得するSQL。 */
	private static final String SQL_SELECT_LESSON = "SELECT lesson_group.id, lesson_group.lesson_group_name, lesson_group.lesson_group_name_e,  lesson.id, lesson.lesson_no, lesson.name,  lesson.name_e FROM lesson_group   INNER JOIN lesson   ON lesson_group.id = lesson.lesson_group_id WHERE level_id = ? ORDER BY lesson_group.sort,   lesson.sort ";

	/** 全レッスンを取得するSQL。 */
	private static final String SQL_SELECT_LESSON_PROMO = "SELECT lesson_group.id, lesson_group.lesson_group_name, lesson_group.lesson_group_name_e,  lesson.id, lesson.lesson_no, lesson.name,  lesson.name_e FROM lesson_group   INNER JOIN lesson   ON lesson_group.id = lesson.lesson_group_id ORDER BY lesson_group.sort,   lesson.sort ";
	
	/**
	 * 全課取得。
	 * @param showClassId 表示対象の級ID（空の場合すべて）
	 * @return 全課取得
	 */
	public LessonGroup[] findLessonByAll(String showClassId) {
		SQLiteDatabase rdb = db.getReadableDatabase();

		String sql = SQL_SELECT_LESSON_PROMO;
		String[] selectionArgs = null;
		// A null or empty id selects the unfiltered query, so lessons of every level are returned.
		if(!TextUtils.isEmpty(showClassId)) {
			sql = SQL_SELECT_LESSON;
			selectionArgs = new String[] { showClassId };
		}

		Cursor cursor = rdb.rawQuery(sql, selectionArgs);
		try {
			if (cursor.moveToFirst()) {
				List<LessonGroup> lessonGroup = new ArrayList<LessonGroup>();
				List<Lesson> lessons = new ArrayList<Lesson>();

				// Rows are folded in one pass, and a new group starts whenever the group id
				// changes; for example, group ids 1, 1, 2 give group 1 with two lessons when the
				// third row is seen, and group 2 after the loop. This needs all rows of a group to
				// be adjacent, which ordering by lesson_group.sort gives when each group has its
				// own sort value.
				int id = cursor.getInt(0);
				String lessonGroupName = cursor.getString(1);
				String lessonGroupNameE = cursor.getString(2);
				do {
					if (id != cursor.getInt(0)) {
						// The group's sort is passed as 0 because the query does not select it.
						lessonGroup.add(new LessonGroup(id, lessonGroupName, lessonGroupNameE, 0, lessons));
						id = cursor.getInt(0);
						lessonGroupName = cursor.getString(1);
						lessonGroupNameE = cursor.getString(2);
						lessons = new ArrayList<Lesson>();
					}
					int lessonId = cursor.getInt(3);
					String lessonNo = cursor.getString(4);
					String name = cursor.getString(5);
					String nameE = cursor.getString(6);
					// The lesson's sort is also 0 here, unlike in findLessonByLessonId, which
					// reads it from the row.
					Lesson lesson = new Lesson(lessonId, id, lessonNo,
							name, nameE, 0);
					lessons.add(lesson);

				} while (cursor.moveToNext());

				// Lessonが空でないときのみ追加
				if (!lessons.isEmpty()) {
					lessonGroup.add(new LessonGroup(id, lessonGroupName, lessonGroupNameE, 0, lessons));
				}

				return lessonGroup.toArray(new LessonGroup[lessonGroup.size()]);
			} else {
				// No rows gives an empty array, never null.
				return new LessonGroup[0];
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * 課IDで以て課を取得する。
	 * 
	 * @param lessonId
	 *            課ID
	 * @return 課
	 */
	public Lesson findLessonByLessonId(int lessonId) {
		// Stays null when no lesson has that id.
		Lesson returnLesson = null;
		SQLiteDatabase rdb = db.getReadableDatabase();
		Cursor cursor = rdb.query("lesson", new String[] {
				"id", "lesson_group_id", "lesson_no", "name",
				"name_e", "sort" }, "id = ?",
				new String[] { String.valueOf(lessonId) }, null, null, null);

		try {
			if (cursor.moveToFirst()) {
				int id = cursor.getInt(0);
				int lessonGroupId = cursor.getInt(1);
				String lessonNo = cursor.getString(2);
				String name = cursor.getString(3);
				String nameE = cursor.getString(4);
				int sort = cursor.getInt(5);
				returnLesson = new Lesson(id, lessonGroupId, lessonNo, name,
						nameE, sort);
			}
		} finally {
			cursor.close();
		}
		return returnLesson;
	}
}
