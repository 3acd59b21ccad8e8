/*
 * Reads and writes memorization-mode progress in a SQLite file opened through a
 * GrammarDatabaseHelper, using two tables: a local progress table keyed by lesson_id and
 * training_id, and an upload table with the same columns plus a flag column. The query methods
 * read the local table and return a GrammarMemorization, a count or an is_learned value. The
 * insert, replace and update methods write either table through ContentValues. copyMemorization
 * and switchDeleteFlagOn carry local rows into the upload table, and getUserDataTrainingList reads
 * the upload table back as TrainingList objects. Every method gets its database from one shared
 * open helper, and close releases that helper.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrebex.vlj_common.connection.bean.TrainingList;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;

import java.util.ArrayList;

/**
 * 暗記モードの進捗データを取得するクラス.<br>
 * 暗記モードの進捗データは grammar_memorization.sqlite に格納されています.
 */
public class TrainingMemorizationDatabaseHelper {
	private static final String TAG = TrainingMemorizationDatabaseHelper.class.getSimpleName();
	
	/** 暗記モードデータ用テーブル名. */
	private static final String TABLE_GRAMMAR_MEMORIZATION = "grammar_memorization";
	/**
	 * Upload table. Its rows carry lesson_id, training_id and is_learned plus a flag column;
	 * inserts and replaces write flag 0, and switchDeleteFlagOn writes 1.
	 */
	private static final String TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION = "user_data_upload_grammar_memorization";
	/** 暗記モードデータ用DBアダプタ. */
	private SQLiteOpenHelper db;

	/**
	 * 暗記モードのDBアダプタを作成します.
	 * @param context
	 */
	public TrainingMemorizationDatabaseHelper(Context context) {
		// The file name is built from the table name, giving "grammar_memorization.sqlite".
		db = new GrammarDatabaseHelper(context, TABLE_GRAMMAR_MEMORIZATION + ".sqlite");
	}
	
	/**
	 * 問題を特定する情報を基に暗記モードの学習状況を取得します.
	 * @param lessonId レッスンID
	 * @param trainingId 問題ID
	 * @return 暗記モード学習状況情報。引数に一致するデータがなければ null
	 */
	public GrammarMemorization findGrammarMemorizationByTraining(int lessonId, int trainingId) {
		GrammarMemorization entity = null;
		SQLiteDatabase reader = db.getReadableDatabase();
		
		// Only id and is_learned are read, because the lesson and training ids for the entity come
		// from the arguments.
		String[] columns = new String[] { "id", "is_learned" };
		String selection	= "lesson_id = ? AND training_id = ?";
		String[] args	= { String.valueOf(lessonId), String.valueOf(trainingId) };
		Cursor c = reader.query(TABLE_GRAMMAR_MEMORIZATION, columns, selection, args, null, null, null);
		try {
			// No row matches both ids, so null is returned and the finally block still closes the
			// cursor and the database.
			if (c.getCount() <= 0) {
				LogUtil.d("grammar_memorization not found. lessonId = " + lessonId + ", training_id = " + trainingId);
				return entity;
			}
			// Only the first row is used if several rows share the same lesson and training ids.
			if (c.moveToNext()) {
				int id = c.getInt(0);
				int isLearned = c.getInt(1);
				entity = new GrammarMemorization(id, lessonId, trainingId, isLearned);
			}
		} finally {
			if (c != null) {
				c.close();
			}
			// Unlike the other query methods, this one also closes the database handle it got from
			// the helper.
			if (reader != null) {
				reader.close();
			}
		}
		return entity;
	}
	
	/**
	 * レッスンIDを基に、暗記モード学習の集約状況を取得します.
	 * 
	 * @param lessonId
	 * @return 集約状況 0: 未学習 1: 学習中 2: 学習済 <br>
	 *         レッスンの入力データが存在しない場合はnullを返却します。
	 */
	public GrammarMemorization findGrammarMemorizationByLesson(int lessonId) {
		GrammarMemorization entity = null;
		SQLiteDatabase reader = db.getReadableDatabase();
		
		String[] columns = new String[] { "is_learned" };
		String selection = "lesson_id = ?";
		String[] args = { String.valueOf(lessonId) };
		// Ends as the lesson's aggregate state: 0, 1 or 2.
		int result = 0;
		Cursor c = reader.query(TABLE_GRAMMAR_MEMORIZATION, columns, selection, args, null, null, null);
		try {
			if (c.getCount() <= 0) {
				LogUtil.d("grammar_memorization not found. lessonId = " + lessonId);
				return entity;
			}
			// フラグ0が存在するかのフラグ
			boolean flgNotYet = false;
					
			// Rows are read in the order the query returns them, with no ORDER BY. Any 2 gives 2.
			// A 1 or 2 followed by a 0 gives 2. Otherwise the last value is kept. Trace for [0,
			// 1]: row 1 sets flgNotYet and result 0, row 2 sets result 1, and the check below
			// turns it into 2. [1, 1] stays 1 and [0, 0] stays 0.
			while (c.moveToNext()) {
				int learned = c.getInt(0);
				LogUtil.d("learned = " + learned);
				if (2 == learned) {
					// 2が一行でもあれば結果は2で終了
					result = 2;
					break;
				}
				if (0 == learned) {
					// 0より前に1か2がある場合は2にする
					if (2 == result || 1 == result) {
						result = 2;
						break;
					}
					flgNotYet = true;
				}
				// result always holds the value of the latest row, so the check on the next 0 can
				// see whether a 1 or 2 came before it.
				result = learned;
			}
			// 0の後に1がある場合も2にする
			if (1 == result  && flgNotYet) {
				result = 2;
			}
			// The id and trainingId are 0 because the aggregate is not tied to a single row.
			entity = new GrammarMemorization(0, lessonId, 0, result);
		} finally {
			c.close();
		}
		return entity;
	}
	
	/**
	 * レッスンIDを基に、暗記モードの問題数を取得します.
	 *
	 * @param lessonId
	 * @return 問題数<br>
	 *         レッスンの入力データが存在しない場合は0を返却します。
	 */
	public int countGrammarMemorizationByLesson(int lessonId) {
		SQLiteDatabase reader = db.getReadableDatabase();

		// COUNT(is_learned) counts only rows whose is_learned is not NULL.
		String[] columns = new String[] { "COUNT(is_learned)" };
		String selection = "lesson_id = ?";
		String[] args = { String.valueOf( lessonId ) };
		// Grouping by lesson_id gives one row for a lesson that has rows and no row for a lesson
		// that has none. In that case getCount is 0 and count stays 0.
		String group = "lesson_id";
		int count = 0;
		Cursor c = reader.query(TABLE_GRAMMAR_MEMORIZATION, columns, selection, args, group, null, null);
		try {
			if ( c.getCount() <= 0 ) {
				LogUtil.d( "grammar_memorization not found. lessonId = " + lessonId );
			}else{
				if (c.moveToNext()) {
					count = c.getInt( 0 );
					LogUtil.d( "count = " + count );
				}
		    }
		} finally {
			c.close();
		}
		return count;
	}
	
	/**
	 * 暗記モードの学習状況をストアします。
	 * @param entity 暗記モード学習状況
	 * @return 挿入に成功すれば true、何らかの要因で失敗すればfalse
	 */
	public boolean insertGrammerMemorization(GrammarMemorization entity) {
		// No id is put, so the row's id is left to the table definition.
		SQLiteDatabase writer = db.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("lesson_id", entity.getLessonId());
		values.put("training_id", entity.getTrainingId());
		values.put("is_learned", entity.getIsLearned());
		
		// SQLiteDatabase.insert returns the new row ID, or -1 on error, so a negative value means
		// the insert failed.
		if (writer.insert(TABLE_GRAMMAR_MEMORIZATION, null, values) < 0) {
			LogUtil.w("failed store grammer_memorization. entity = " + entity);
			return false;
		} else { 
			return true;
		}
	}
	
	/**
	 * 暗記モードの学習状況をストアします。
	 * @param lessonId レッスンID
	 * @param trainingId 問題ID
	 * @param isLearned 暗記モード学習状況
	 * @return 挿入に成功すれば true、何らかの要因で失敗すればfalse
	 */
	public boolean insertGrammerMemorization(int lessonId, int trainingId, int isLearned) {
		// Same as the entity overload, but the values come straight from the arguments.
		SQLiteDatabase writer = db.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		values.put("lesson_id", lessonId);
		values.put("training_id", trainingId);
		values.put("is_learned", isLearned);
		
		if (writer.insert(TABLE_GRAMMAR_MEMORIZATION, null, values) < 0) {
			LogUtil.w("failed store grammer_memorization. lessonId = " + lessonId 
					+ ", trainingId = " + trainingId + ", isLearned = " + isLearned);
			return false;
		} else { 
			return true;
		}
	}
	
	/**
	 *  暗記モードの学習状況をストアします。 すでに同じIDが存在する場合、上書きされます.
	 * @param entity 暗記モード学習状況
	 * @return 挿入に成功すれば true。何らかの要因で失敗すればfalse。
	 */
	public boolean replaceGrammerMemorization(GrammarMemorization entity) {
		SQLiteDatabase writer = db.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// replace runs INSERT OR REPLACE. A row that conflicts on a unique constraint, such as the
		// id, is removed before this row is written.
		values.put("id", entity.getId());
		values.put("lesson_id", entity.getLessonId());
		values.put("training_id", entity.getTrainingId());
		values.put("is_learned", entity.getIsLearned());
		
		if (writer.replace(TABLE_GRAMMAR_MEMORIZATION, null, values) < 0) {
			LogUtil.w("failed store grammer_memorization. entity = " + entity);
			return false;
		} else { 
			return true;
		}
	}
	
	/**
	 * 全ての暗記モード学習状況を未学習(0)に戻します.
	 * @return 更新に成功すれば true。何らかの要因で失敗すればfalse。
	 */
	public boolean updateLearnedAllClear() {
		SQLiteDatabase writer = db.getWritableDatabase();
		
		ContentValues values = new ContentValues();
		// 全部０に戻すこと！　未学習
		values.put("is_learned", 0);
		
		// A null where clause updates every row. update returns the number of rows changed, so an
		// empty table gives 0 and this still returns true.
		if (writer.update(TABLE_GRAMMAR_MEMORIZATION, values, null, null) < 0) {
			return false;
		} else { 
			return true;
		}
	}
	/**
	 * ローカルの暗記データの学習状況を変換し、アップロード用のテーブルにコピーします.
	 * 変換後の学習状況はローカルのテーブルにも反映されます.
	 */
	public void copyMemorization(){
		 // Each local row is inserted into the upload table as a new row with flag 0 and its
		 // is_learned converted, and the same converted value is then written back to the local
		 // row by id. Example: local is_learned 0 becomes 1 in both tables. A second call moves it
		 // from 1 to 2 and inserts another upload row.
		 SQLiteDatabase writer = db.getWritableDatabase();
	        Cursor depRegCursor = writer.query(TABLE_GRAMMAR_MEMORIZATION,
	                null, null, null, null, null, null);
	        while (depRegCursor.moveToNext()){
	    		ContentValues values = new ContentValues();
	    		// レッスンID
	    		values.put("lesson_id", depRegCursor.getInt(depRegCursor.getColumnIndex("lesson_id")));
	    		// トレーニングID
	    		values.put("training_id", depRegCursor.getInt(depRegCursor.getColumnIndex("training_id")));
	    		// 学習状況
	    		int is_learned = depRegCursor.getInt(depRegCursor.getColumnIndex("is_learned"));
	    		// The mapping is 0→1, 1→2, and any other value→0.
	    		is_learned = this.convertLearned(is_learned);
	    		values.put("is_learned", is_learned);
	    		// 削除フラグ（0:未削除）
	    		values.put("flag", 0);
	    		
	    		
	    		writer.insert(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, null, values);
	    		
	    		ContentValues updateValues = new ContentValues();
	    		updateValues.put("is_learned", is_learned);
	    		
	    		// The local row is found by its own id, read from the same cursor position.
	    		String[] argsUpdate = {String.valueOf(depRegCursor.getInt(depRegCursor.getColumnIndex("id")))};
	    		String where = "id = ?";
	    		
	    		writer.update(TABLE_GRAMMAR_MEMORIZATION, updateValues, where, argsUpdate);
		}
	}
	
	/**
	 * Advances a learned state one step: 0 becomes 1 and 1 becomes 2. Any other value, 2 included,
	 * falls through to 0. Example: 2 → 0.
	 */
	private int convertLearned(int argLearned){
		int learned = 0;
		switch(argLearned){
		case 0:
			learned = 1;
			break;
		case 1:
			learned = 2;
			break;
		}
		return learned;
	}
	
	
	/**
	 *  アップロード用テーブル「user_data_upload_grammar_memorization」のデータを
	 *  TrainingListのリストとして取得します.
	 */
	public ArrayList<TrainingList> getUserDataTrainingList(){
		// Returns every upload row whatever its flag, in query order. An empty table gives an
		// empty list.
		SQLiteDatabase menu = db.getReadableDatabase();
		Cursor cursorimport = menu.query(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, null, null, null, null, null, null);
		ArrayList<TrainingList> returnValue = new ArrayList<TrainingList>();
		while(cursorimport.moveToNext()){
			TrainingList argTLL = new TrainingList();
			argTLL.setTraining_id(cursorimport.getInt(cursorimport.getColumnIndex("training_id")));
			argTLL.setTraining_learned(cursorimport.getInt(cursorimport.getColumnIndex("is_learned")));
			argTLL.setTraining_lesson_id(cursorimport.getInt(cursorimport.getColumnIndex("lesson_id")));
			// flag is 0 for rows written by the insert, replace and copy methods, and 1 after
			// switchDeleteFlagOn.
			argTLL.setTraining_delete(cursorimport.getInt(cursorimport.getColumnIndex("flag")));
			returnValue.add(argTLL);
		}
		return returnValue;
	}
	
	
	/**
	 * DBをクローズします.
	 */
	public void close() {
		db.close();
	}

	/**
	 * Matches on training_id only, without the lesson, and returns is_learned of the first
	 * matching row, or 0 when none matches. The long id is passed as a text argument.
	 */
	public int findGrammarMemorizationByTrainingId(long trainingId) {
		SQLiteDatabase reader = db.getReadableDatabase();
		String selection = "training_id = ?";
		String[] selectionArg = { String.valueOf(trainingId) };
		Cursor c = reader.query(TABLE_GRAMMAR_MEMORIZATION, null, selection, selectionArg, null, null, null);
		int isLearned = 0;
		if (c.moveToNext()) {
			isLearned = c.getInt(c.getColumnIndex("is_learned"));
		}
		c.close();
		return isLearned;
	}

	/**
	 * アップロード用テーブルの進捗データを削除します.
	 */
	public void deleteUserData() {
		// Deletes every upload row inside a transaction. An exception skips
		// setTransactionSuccessful, so endTransaction rolls the delete back.
		SQLiteDatabase writer = db.getWritableDatabase();
		// トランザクションの処理を行う
		writer.beginTransaction();
		try {
			writer.delete(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, null, null);
			// トランザクションを成功としてマーク
			writer.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			//　トランザクション処理の終わり
			writer.endTransaction();
		}
	}

	/**
	 * ユーザデータ用テーブルの進捗データを挿入します.
	 * @param lessonId レッスンID
	 * @param trainingId 問題ID
	 * @param isLearned 暗記モード学習状況
	 * @return 挿入に成功すれば true、何らかの要因で失敗すればfalse
	 */
	public boolean insertUserData(int lessonId, int trainingId, int isLearned) {
		// The row is always written with flag 0, whatever the caller passes.
		SQLiteDatabase writer = db.getWritableDatabase();

		ContentValues values = new ContentValues();
		// レッスンID
		values.put("lesson_id", lessonId);
		// 問題ID
		values.put("training_id", trainingId);
		// 学習状況
		values.put("is_learned", isLearned);
		// フラグ "0"…未削除 ...1:削除
		values.put("flag", 0);

		if(writer.insert(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, null, values) < 0) {
			LogUtil.w("failed store user_data_upload_grammer_memorization. lessonId = " + lessonId
					+ ", trainingId = " + trainingId + ", isLearned = " + isLearned);
			return false;
		}
		return true;
	}

	/**
	 * ユーザデータ用テーブルの進捗データを上書き挿入します.
	 * @param entity 暗記モード学習状況
	 * @return 挿入に成功すれば true、何らかの要因で失敗すればfalse
	 */
	public boolean replaceUserData(GrammarMemorization entity) {
		// The row is keyed by the entity's id, and flag is reset to 0 even if an existing row had
		// 1.
		SQLiteDatabase writer = db.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("id", entity.getId());
		values.put("lesson_id", entity.getLessonId());
		values.put("training_id", entity.getTrainingId());
		values.put("is_learned", entity.getIsLearned());
		values.put("flag", 0);

		if(writer.replace(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, null, values) < 0) {
			LogUtil.w("failed store user_data_upload_grammar_memorization. entity = " + entity);
			return false;
		}
		return true;
	}
	
	/**
	 * ユーザデータ用テーブルの削除フラグをオンにし、学習状況が0以外のデータを削除フラグ付きで反映します.
	 * @return 成功すれば true、何らかの要因で失敗すればfalse
	 */
	public boolean switchDeleteFlagOn() {
		// Runs in two steps inside one transaction. First every upload row gets flag 1. Then each
		// local row whose is_learned is not 0 is written to the upload row with the same id, also
		// with flag 1. Example: local id 5 with is_learned 2 and no upload id 5 inserts a new
		// upload row (5, …, 2, flag 1).
		SQLiteDatabase writer = db.getWritableDatabase();
		// トランザクションの処理を行う
		writer.beginTransaction();
		
		try {
			ContentValues values = new ContentValues();
			values.put("flag", 1);
			writer.update(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, values, null, null);
			
			// Selects rows whose is_learned differs from 0; rows with a NULL is_learned are not
			// selected either.
			String selection = "not is_learned = ?";
			String[] args = { String.valueOf(0) };
			
			Cursor c = writer.query(TABLE_GRAMMAR_MEMORIZATION, null, selection, args, null, null, null);
			while (c.moveToNext()) {
				int id = c.getInt(c.getColumnIndex("id"));
				int lessonId = c.getInt(c.getColumnIndex("lesson_id"));
				int trainingId = c.getInt(c.getColumnIndex("training_id"));
				int isLearned = c.getInt(c.getColumnIndex("is_learned"));
				String userSelection = "id = ?";
				String[] userArgs = { String.valueOf(id) };
				// The upload row is matched on the local id, so both tables are expected to share
				// id values. Cursors c and d are closed once they have been read.
				Cursor d = writer.query(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, null, userSelection, userArgs, null, null, null);
				ContentValues userValues = new ContentValues();
				userValues.put("id", id);
				userValues.put("lesson_id", lessonId);
				userValues.put("training_id", trainingId);
				userValues.put("is_learned", isLearned);
				userValues.put("flag", 1);
				// With no upload row for this id, the row is inserted; otherwise the existing one
				// is overwritten with the local values.
				if(d.getCount() == 0) {
					writer.insert(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, null, userValues);
				} else {
					writer.update(TABLE_USER_DATA_UPLOAD_GRAMMAR_MEMORIZATION, userValues, userSelection, userArgs);
				}
				d.close();
			}
			c.close();
			// トランザクションを成功としてマーク
			writer.setTransactionSuccessful();
		} catch(Exception e) {
			e.printStackTrace();
			// Returning here still runs finally. The transaction was not marked successful, so
			// endTransaction rolls back both the flag update and the copies.
			return false;
		} finally {
			// トランザクション処理の終わり
			writer.endTransaction();
		}
		return true;
	}
}
