/*
 * Reads the training table and its per-type detail tables from the grammar_memorization.sqlite
 * database through a GrammarDatabaseHelper, and turns the rows into Training, TrainingNormal,
 * TrainingTense, TrainingJubako, TrainingUtiYoso and TrainingBean objects. The lookups by lesson
 * or training id each open a readable database from the shared helper and run one query with the
 * id as a bound argument. They close the cursor and the database in a finally block, so
 * construction is the only call needed before them. The detail lookups join a training row to its
 * child and choice tables, read the training-level columns once from the first row, and walk every
 * row to collect the choices. getTraining and isLearned also open a
 * TrainingMemorizationDatabaseHelper to attach or summarise the learned status of each training.
 */
package com.garrebex.vlj_g_b1.training.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.bean.TrainingBean;
import com.garrebex.vlj_g_b1.database.GrammarDatabaseHelper;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * TrainingテーブルのDBヘルパクラス.
 */
public class TrainingDatabaseHelper {

	/** テーブル名 */
	private static final String TABLE_NAME = "training";

	// カラム定義
	private static final String ID = "id";
	private static final String LESSON_ID = "lesson_id";
	private static final String TYPE = "type";
	private static final String TRAINING_NAME = "training_name";
	private static final String IMAGE_FILENAME = "image_filename";
	private static final String VOICE_FILENAME = "voice_filename";
	private static final String SORT = "sort";
	private static final String LESSON_GROUP_ID = "lesson_group_id";
	private static final String QUESTION_FORMAT_ID = "question_format_id";
	private static final String TRAINING_NAME_E = "training_name_e";

	/**
	 * Shared open helper for the grammar_memorization.sqlite file. The query methods each take a
	 * database from it and close that database before returning, so one instance serves repeated
	 * calls.
	 */
	private SQLiteOpenHelper db;
	/**
	 * Kept only to create a TrainingMemorizationDatabaseHelper inside getTraining and isLearned.
	 */
	private Context context;

	/**
	 * コンストラクタ.
	 * 
	 * @param context
	 *            コンテキスト
	 */
	public TrainingDatabaseHelper(Context context) {
		this.context = context;
		// Only builds the helper; no database is opened until a method calls getReadableDatabase.
		db = new GrammarDatabaseHelper(context,
				"grammar_memorization.sqlite");
	}

	/**
	 * SQLite接続をクローズ.
	 */
	public void close() {
		// Closes the helper itself. The query methods already close their own database on each
		// call, so this is the last step once the instance is no longer needed.
		db.close();
	}

	/**
	 * 特定Lessonに紐づくトレーニング取得.
	 * 
	 * @param lessonId
	 *            Lesson ID
	 * @return Training配列
	 */
	public Training[] findTrainingByLesson(int lessonId) {
		// Opened per call and closed in finally together with the cursor, on every exit path
		// including the early empty return.
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Selects five columns in this order and sorts by the sort column. The positional
			// indexes below depend on this list: 0 id, 1 lesson_id, 2 type, 3 training_name, 4
			// training_name_e.
			cursor = database.query(TABLE_NAME, new String[] { ID, LESSON_ID,
					TYPE, TRAINING_NAME, TRAINING_NAME_E }, "lesson_id = ?",
					new String[] { String.valueOf(lessonId) }, null, null, SORT);
			// No matching rows gives an empty array, never null, so callers can iterate without a
			// check.
			if (cursor.getCount() <= 0) {
				LogUtil.w("training not found. ");
				return new Training[] {};
			}
			List<Training> trainings = new ArrayList<Training>();
			while (cursor.moveToNext()) {
				// Index 1 (lesson_id) is not read. The lessonId argument is used instead, and it
				// equals that column because of the where clause.
				int id = cursor.getInt(0);
				int type = cursor.getInt(2);
				String trainingName = cursor.getString(3);
				String trainingNameE = cursor.getString(4);
				Training training = new Training(id, lessonId, type,
						trainingName, trainingNameE);
				trainings.add(training);
			}
			// The array keeps the sort-column order of the query.
			return trainings.toArray(new Training[trainings.size()]);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 特定Lessonに紐づくトレーニング数取得.
	 * 
	 * @param lessonId
	 *            Lesson ID
	 * @return count トレーニング数
	 */
	public int countTrainingByLesson(int lessonId) {
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = null;
		int count = 0;
		try {
			// Groups by lesson_id while filtering on a single lesson id, so the result has at most
			// one row. For example, a lesson with three training rows yields one row holding 3,
			// while a lesson with none yields zero rows.
			cursor = database.query(TABLE_NAME,
					new String[] { "COUNT(" + LESSON_ID + ")" },
					"lesson_id = ?", new String[] { String.valueOf(lessonId) },
					LESSON_ID, null, null);
			// Zero rows means no training matches, so 0 is returned instead of reading a row that
			// does not exist.
			if (cursor.getCount() <= 0) {
				LogUtil.w("training not found. ");
				return count;
			}
			// Moves to the only row; column 0 holds the COUNT value.
			cursor.moveToNext();
			count = cursor.getInt(0);
			LogUtil.w("count = " + count);
			return count;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 特定Trainingに紐づく選択肢ありのトレーニング取得.
	 * 
	 * @param trainingId
	 *            Training Id
	 * @return TrainingNormal
	 */
	public TrainingNormal findTrainingNormalByTrainingId(int trainingId) {
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Inner joins training to training_normal and training_normal_choice, giving one row
			// per choice in choice sort order. A training with no normal row or no choices
			// produces no rows at all. training.image_filename is aliased answer_image_filename,
			// which leaves the image_filename alias for the training_normal column.
			cursor = database
					.rawQuery(
							"SELECT "
									+ "training."
									+ ID
									+ " as training_id, "
									+ "training."
									+ LESSON_ID
									+ " as lesson_id, "
									+ "training."
									+ IMAGE_FILENAME
									+ " as answer_image_filename, "
									+ "training."
									+ TRAINING_NAME
									+ " as training_name, "
									+ "training."
									+ VOICE_FILENAME
									+ " as answer_voice_filename, "
									+ "training."
									+ SORT
									+ " as sort, "
									+ "training_normal.id as normal_id, "
									+ "training_normal.image_filename as image_filename, "
									+ "training_normal.movie_filename as movie_filename, "
									+ "training_normal.sound_filename as sound_filename, "
									+ "training_normal_choice.id as choice_id, "
									+ "training_normal_choice.word as word, "
									+ "training_normal_choice.answer_column as answer_column "
									+ "FROM training "
									+ "  INNER JOIN training_normal "
									+ "  ON training.id = training_normal.training_id "
									+ "INNER JOIN training_normal_choice   "
									+ " ON training_normal.id = training_normal_choice.normal_id "
									+ "WHERE " + "training." + ID
									+ " = ? ORDER BY training_normal_choice.sort",
							new String[] { String.valueOf(trainingId) });
			// Returns null, not an empty object, when the joins produce nothing.
			if (!cursor.moveToFirst()) {
				LogUtil.w("normal training not found. trainingId = "
						+ trainingId);
				return null;
			}
			List<TrainingNormalChoice> choices = new ArrayList<TrainingNormalChoice>();
			// training
			int lessonId = cursor.getInt(cursor.getColumnIndex(LESSON_ID));
			String answerImageFile = cursor.getString(cursor
					.getColumnIndex("answer_image_filename"));
			String answerImageVoice = cursor.getString(cursor
					.getColumnIndex("answer_voice_filename"));
			int sort = cursor.getInt(cursor.getColumnIndex(SORT));
			// trainingNormal
			int trainingNormalId = cursor.getInt(cursor.getColumnIndex("normal_id"));
			// Because of the alias in the query, IMAGE_FILENAME resolves here to the
			// training_normal image column. The training table's own image was read above as
			// answer_image_filename.
			String questionImageFile = cursor.getString(cursor
					.getColumnIndex(IMAGE_FILENAME));
			String questionMovieFile = cursor.getString(cursor
					.getColumnIndex("movie_filename"));
			String questionSoundFile = cursor.getString(cursor
					.getColumnIndex("sound_filename"));
			String trainingName = cursor.getString(cursor
					.getColumnIndex(TRAINING_NAME));
			// A do-while is used because moveToFirst already placed the cursor on the first row. A
			// plain while with moveToNext would skip that first choice.
			do {
				int choiceId = cursor.getInt(cursor.getColumnIndex("choice_id"));
				String word = cursor.getString(cursor.getColumnIndex("word"));
				int answerColumn = cursor.getInt(cursor
						.getColumnIndex("answer_column"));
				TrainingNormalChoice choice = new TrainingNormalChoice(choiceId,
						word, answerColumn);
				choices.add(choice);
			} while (cursor.moveToNext());
			// Built after the loop, so the list holds every choice in sort order.
			TrainingNormal training = new TrainingNormal(trainingId, lessonId,
					answerImageFile, answerImageVoice, sort, trainingNormalId,
					questionImageFile, choices, questionMovieFile,
					questionSoundFile, trainingName);
			return training;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 特定Trainingに紐づく時制トレーニング取得.
	 * 
	 * @param trainingId
	 *            Training Id
	 * @return TrainingTense
	 */
	public TrainingTense findTrainingTenseByTrainingId(int trainingId) {
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Uses the same one-row-per-choice join as the normal lookup, over training_tense and
			// training_tense_choice. sound_filename and sound_filename_question are both aliases
			// of training_tense.sound_filename, so the two values read below are equal.
			cursor = database
					.rawQuery(
							"SELECT "
									+ "training."
									+ ID
									+ " as training_id, "
									+ "training."
									+ LESSON_ID
									+ " as lesson_id, "
									+ "training."
									+ IMAGE_FILENAME
									+ " as image_filename, "
									+ "training."
									+ TRAINING_NAME
									+ " as training_name, "
									+ "training."
									+ VOICE_FILENAME
									+ " as voice_filename, "
									+ "training_tense.sound_filename as sound_filename, "
									+ "training."
									+ SORT
									+ " as sort,   "
									+ "training_tense.id as tense_id, "
									+ "training_tense.tense_type as tense_type,   "
									+ "training_tense.answer1 as answer1,   "
									+ "training_tense.answer2 as answer2,   "
									+ "training_tense.answer3 as answer3,   "
									+ "training_tense.answer4 as answer4,   "
									+ "training_tense.answer5 as answer5,   "
									+ "training_tense.answer6 as answer6,   "
									+ "training_tense.answer7 as answer7,   "
									+ "training_tense.sound_filename as sound_filename_question,   "
									+ "training_tense_choice.id as choice_id,   "
									+ "training_tense_choice.type as choice_type,   "
									+ "training_tense_choice.answer as choice_answer,   "
									+ "training_tense_choice.word as choice_word,   "
									+ "training_tense.hinshi_type as hinshi_type  "
									+ "FROM training "
									+ "INNER JOIN training_tense      "
									+ "ON training.id = training_tense.training_id "
									+ "INNER JOIN training_tense_choice     "
									+ "ON training_tense.id = training_tense_choice.tense_id "
									+ "WHERE " + "training." + ID
									+ " = ? ORDER BY training_tense_choice.sort",
							new String[] { String.valueOf(trainingId) });
			// Returns null when the id has no tense row or no choice. Unlike the other lookups,
			// nothing is logged here.
			if (!cursor.moveToFirst()) {
				return null;
			}
			List<TrainingTenseChoice> choices = new ArrayList<TrainingTenseChoice>();

			// The header fields repeat on each joined row and are read from the first one.
			int lessonId = cursor.getInt(cursor.getColumnIndex(LESSON_ID));
			String answerImageFile = cursor.getString(cursor
					.getColumnIndex(IMAGE_FILENAME));
			String answerImageVoice = cursor.getString(cursor
					.getColumnIndex(VOICE_FILENAME));
			String answerImageSound = cursor.getString(cursor
					.getColumnIndex("sound_filename"));
			String trainingName = cursor.getString(cursor
					.getColumnIndex(TRAINING_NAME));
			int sort = cursor.getInt(cursor.getColumnIndex(SORT));
			int trainingTenseId = cursor.getInt(cursor.getColumnIndex("tense_id"));
			int tenseType = cursor.getInt(cursor.getColumnIndex("tense_type"));
			// The seven answer columns are fixed fields of training_tense, read once. They are
			// separate from the per-row choice answer read in the loop.
			int answer1 = cursor.getInt(cursor.getColumnIndex("answer1"));
			int answer2 = cursor.getInt(cursor.getColumnIndex("answer2"));
			int answer3 = cursor.getInt(cursor.getColumnIndex("answer3"));
			int answer4 = cursor.getInt(cursor.getColumnIndex("answer4"));
			int answer5 = cursor.getInt(cursor.getColumnIndex("answer5"));
			int answer6 = cursor.getInt(cursor.getColumnIndex("answer6"));
			int answer7 = cursor.getInt(cursor.getColumnIndex("answer7"));
			String soundFilenameQuestion = cursor.getString(cursor
					.getColumnIndex("sound_filename_question"));
			int hinshiType = cursor.getInt(cursor.getColumnIndex("hinshi_type"));
			// Starts on the row that moveToFirst selected, so the first choice is kept.
			do {
				int choiceId = cursor.getInt(cursor.getColumnIndex("choice_id"));
				int choiceType = cursor
						.getInt(cursor.getColumnIndex("choice_type"));
				int answer = cursor.getInt(cursor.getColumnIndex("choice_answer"));
				String word = cursor.getString(cursor.getColumnIndex("choice_word"));
				TrainingTenseChoice choice = new TrainingTenseChoice(choiceId,
						choiceType, answer, word);
				choices.add(choice);
			} while (cursor.moveToNext());

			TrainingTense training = new TrainingTense(trainingId, lessonId,
					answerImageFile, answerImageVoice, sort, trainingTenseId,
					tenseType, answer1, answer2, answer3, answer4, answer5,
					answer6, answer7, choices, hinshiType, answerImageSound,
					soundFilenameQuestion, trainingName);
			return training;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 特定Trainingに紐づく重箱トレーニング取得.
	 * 
	 * @param trainingId
	 *            Training Id
	 * @return TrainingJubako
	 */
	public TrainingJubako[] findTrainingJubakoByTrainingId(int trainingId) {
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = null;
		try {
			// The inner join to training_jubako gives one row per jubako entry, ordered by its
			// sort. The left outer join keeps entries that have no matching card, with the card
			// columns then null.
			cursor = database
					.rawQuery(
							"SELECT "
									+ "training."
									+ ID
									+ " as training_id, "
									+ "training."
									+ LESSON_ID
									+ " as lesson_id, "
									+ "training."
									+ IMAGE_FILENAME
									+ " as image_filename, "
									+ "training."
									+ TRAINING_NAME
									+ " as training_name, "
									+ "training."
									+ VOICE_FILENAME
									+ " as voice_filename, "
									+ "training."
									+ SORT
									+ " as sort,   "
									+ "training_jubako.id as jubako_id,   "
									+ "training_jubako.type as jubako_type,   "
									+ "training_jubako.x as jubako_x,   "
									+ "training_jubako.y as jubako_y,   "
									+ "training_jubako.word as word,   "
									+ "training_jubako.word_size as word_size,   "
									+ "card.id as card_id,   "
									+ "card.name as card_name,   "
									+ "card.card_filename as card_filename,   "
									+ "card.jubako_back_filename as jubako_back_filename "
									+ "FROM training "
									+ "INNER JOIN training_jubako "
									+ "ON training.id = training_jubako.training_id "
									+ "LEFT OUTER JOIN card "
									+ "ON training_jubako.card_id = card.id "
									+ "WHERE " + "training." + ID
									+ " = ? ORDER BY training_jubako.sort",
							new String[] { String.valueOf(trainingId) });
			// Returns null, not an empty array, when the training has no jubako rows.
			if (!cursor.moveToFirst()) {
				LogUtil.w("jubako training not found. trainingId = " + trainingId);
				return null;
			}
			List<TrainingJubako> trainings = new ArrayList<>();

			int lessonId = cursor.getInt(cursor.getColumnIndex(LESSON_ID));
			String answerImageFile = cursor.getString(cursor
					.getColumnIndex(IMAGE_FILENAME));
			String answerImageVoice = cursor.getString(cursor
					.getColumnIndex(VOICE_FILENAME));
			String trainingName = cursor.getString(cursor
					.getColumnIndex(TRAINING_NAME));

			// Sort is first read as text so that an empty value can be told apart. When
			// StringUtil.isEmpty reports it empty, the value becomes -1; otherwise the column is
			// read as an integer.
			String strSort = cursor.getString(cursor.getColumnIndex(SORT));
			int sortValue = StringUtil.isEmpty(strSort) ? -1 : cursor
					.getInt(cursor.getColumnIndex(SORT));

			// Each row becomes its own TrainingJubako carrying the shared training fields, so the
			// array length equals the number of jubako rows.
			do {
				int jubakoId = cursor.getInt(cursor.getColumnIndex("jubako_id"));
				int type = cursor.getInt(cursor.getColumnIndex("jubako_type"));
				int x = cursor.getInt(cursor.getColumnIndex("jubako_y"));
				int y = cursor.getInt(cursor.getColumnIndex("jubako_x"));
				String word = cursor.getString(cursor.getColumnIndex("word"));
				String wordSize = cursor.getString(cursor.getColumnIndex("word_size"));
				int cardId = cursor.getInt(cursor.getColumnIndex("card_id"));
				String name = cursor.getString(cursor.getColumnIndex("card_name"));
				String cardFileName = cursor.getString(cursor
						.getColumnIndex("card_filename"));
				// The query selects no drag image for the card, so every Card gets an empty string
				// for it.
				String jubakoDragFileName = "";
				String jubakoBackFileName = cursor.getString(cursor
						.getColumnIndex("jubako_back_filename"));

				// A Card is built for every row, including rows where the outer join found no
				// card.
				Card card = new Card(cardId, name, cardFileName,
						jubakoDragFileName, jubakoBackFileName);
				TrainingJubako training = new TrainingJubako(trainingId,
						lessonId, answerImageFile, answerImageVoice, sortValue, jubakoId, type, x, y,
						word, wordSize, card, trainingName);
				trainings.add(training);
			} while (cursor.moveToNext());

			return trainings.toArray(new TrainingJubako[trainings.size()]);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 特定Trainingに紐づく重箱トレーニング音声ファイル取得.
	 * 
	 * @param trainingId
	 *            Training Id
	 * @return String
	 */
	public String findTrainingJubakoSoundByTrainingId(int trainingId) {
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Selects all columns of training_jubako_sound for the training. Only the first row's
			// sound_filename is returned, and null when no row exists.
			String tableName = "training_jubako_sound";
			String criteria = "training_id = ?";
			String[] criterionValues = { String.valueOf(trainingId) };
			cursor = database.query(tableName, null, criteria, criterionValues, null,
					null, null);
			if (!cursor.moveToFirst()) {
				LogUtil.w("jubako training not found. trainingId = " + trainingId);
				return null;
			}

			String soundFileName = cursor.getString(cursor
					.getColumnIndex("sound_filename"));
			return soundFileName;

		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * 特定Trainingに紐づくうちよそトレーニング取得.
	 * 
	 * @param trainingId
	 *            Training Id
	 * @return TrainingUtiYoso
	 */
	public TrainingUtiYoso findTrainingUtiyosoByTrainingId(int trainingId) {
		SQLiteDatabase database = db.getReadableDatabase();
		Cursor cursor = null;
		try {
			// Same join pattern over training_utiyoso and training_utiyoso_choice, giving one row
			// per choice in choice sort order. sound_filename and sound_filename_question both
			// alias training_utiyoso.sound_filename.
			cursor = database
					.rawQuery(
							"SELECT "
									+ "training."
									+ ID
									+ " as training_id, "
									+ "training."
									+ LESSON_ID
									+ " as lesson_id, "
									+ "training."
									+ IMAGE_FILENAME
									+ " as image_filename, "
									+ "training."
									+ TRAINING_NAME
									+ " as training_name, "
									+ "training."
									+ VOICE_FILENAME
									+ " as voice_filename, "
									+ "training_utiyoso.sound_filename as sound_filename, "
									+ "training."
									+ SORT
									+ " as sort,   "
									+ "training_utiyoso.id as utiyoso_id,   "
									+ "training_utiyoso.left_name as utiyoso_left_name,   "
									+ "training_utiyoso.center_name as utiyoso_center_name,   "
									+ "training_utiyoso.right_name as utiyoso_right_name,   "
									+ "training_utiyoso.utiyoso_flag as utiyoso_flag,   "
									+ "training_utiyoso.sound_filename as sound_filename_question,  "
									+ "training_utiyoso_choice.id as utiyoso_choice_id,   "
									+ "training_utiyoso_choice.type as utiyoso_choice_type,   "
									+ "training_utiyoso_choice.position as utiyoso_choice_position,   "
									+ "training_utiyoso_choice.group_flg as utiyoso_group_flg,   "
									+ "training_utiyoso_choice.group_number as utiyoso_group_number,   "
									+ "training_utiyoso_choice.word as utiyoso_choice_word  "
									+ "FROM training   "
									+ "INNER JOIN training_utiyoso ON training.id = training_utiyoso.training_id   "
									+ "INNER JOIN training_utiyoso_choice ON training_utiyoso.id = training_utiyoso_choice.utiyoso_id "
									+ "WHERE "
									+ "training."
									+ ID
									+ " = ? ORDER BY training_utiyoso_choice.sort",
							new String[] { String.valueOf(trainingId) });
			List<TrainingUtiYosoChoice> choices = new ArrayList<TrainingUtiYosoChoice>();

			// Returns null when the joins give no row; the list created above is then dropped.
			if (!cursor.moveToFirst()) {
				LogUtil.w("utiyoso training not found. trainingId = " + trainingId);
				return null;
			}
			// The training and utiyoso columns are the same on each row and are read once from the
			// first.
			int lessonId = cursor.getInt(cursor.getColumnIndex(LESSON_ID));
			String answerImageFile = cursor.getString(cursor
					.getColumnIndex(IMAGE_FILENAME));
			String answerImageVoice = cursor.getString(cursor
					.getColumnIndex(VOICE_FILENAME));
			String answerImageSound = cursor.getString(cursor
					.getColumnIndex("sound_filename"));
			String trainingName = cursor.getString(cursor
					.getColumnIndex(TRAINING_NAME));
			int sort = cursor.getInt(cursor.getColumnIndex(SORT));
			int utiyosoId = cursor.getInt(cursor.getColumnIndex("utiyoso_id"));
			String leftName = cursor.getString(cursor
					.getColumnIndex("utiyoso_left_name"));
			String centerName = cursor.getString(cursor
					.getColumnIndex("utiyoso_center_name"));
			String rightName = cursor.getString(cursor
					.getColumnIndex("utiyoso_right_name"));
			int utiyosoFlag = cursor.getInt(cursor.getColumnIndex("utiyoso_flag"));
			String questionSounds = cursor.getString(cursor
					.getColumnIndex("sound_filename_question"));

			// Runs from the first row onward and builds one choice per row, attaching the
			// utiyosoId taken from the header.
			do {
				int choiceId = cursor.getInt(cursor
						.getColumnIndex("utiyoso_choice_id"));
				int type = cursor.getInt(cursor.getColumnIndex("utiyoso_choice_type"));
				int position = cursor.getInt(cursor
						.getColumnIndex("utiyoso_choice_position"));
				int groupFlg = cursor.getInt(cursor
						.getColumnIndex("utiyoso_group_flg"));
				int groupNumber = cursor.getInt(cursor
						.getColumnIndex("utiyoso_group_number"));
				String word = cursor.getString(cursor
						.getColumnIndex("utiyoso_choice_word"));
				TrainingUtiYosoChoice choice = new TrainingUtiYosoChoice(choiceId,
						utiyosoId, type, position, groupFlg, groupNumber, 0, word);
				choices.add(choice);
			} while (cursor.moveToNext());

			// Assembled only after every choice has been collected.
			TrainingUtiYoso training = new TrainingUtiYoso(trainingId, lessonId,
					answerImageFile, answerImageVoice, sort, utiyosoId, 0, leftName,
					centerName, rightName, choices, answerImageSound, utiyosoFlag,
					questionSounds, trainingName);

			return training;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			if (database != null) {
				database.close();
			}
		}
	}

	/**
	 * Loads every training row for one question format as a TrainingBean and attaches its learned
	 * status from the memorization database.
	 */
	public ArrayList<TrainingBean> getTraining(String chapterId,
		String questionFormatId) {
		SQLiteDatabase database = db.getReadableDatabase();

		List<String> selectionArgsList = new ArrayList<String>();

		// The format id is passed as a bound argument rather than concatenated into the SQL.
		selectionArgsList.add(questionFormatId);
		String selection = QUESTION_FORMAT_ID + " = ?";

		String[] selectionArgs = selectionArgsList.toArray(new String[0]);

		// No ordering is requested, so the list follows whatever order SQLite returns.
		String orderBy = null;

		Cursor cursor = database.query(TABLE_NAME,
			null,
			selection,
			selectionArgs,
			null,
			null,
			orderBy);

		ArrayList<TrainingBean> returnValue = new ArrayList<TrainingBean>();

		// Opened once for the whole loop and closed after it.
		TrainingMemorizationDatabaseHelper memorizationDatabaseHelper =
			new TrainingMemorizationDatabaseHelper(this.context);

		while (cursor.moveToNext()) {
			TrainingBean bean = new TrainingBean();
			bean.id = cursor.getLong(cursor
				.getColumnIndex(ID));
			bean.lessonId = cursor.getLong(cursor
				.getColumnIndex(LESSON_ID));
			bean.type = cursor.getInt(cursor
				.getColumnIndex(TYPE));
			bean.trainingName = cursor.getString(cursor
				.getColumnIndex(TRAINING_NAME));

			bean.trainingName_e = cursor.getString(cursor.getColumnIndex(TRAINING_NAME_E));

			bean.imageFilename = cursor.getString(cursor
				.getColumnIndex(IMAGE_FILENAME));

			bean.voiceFilename = cursor.getString(cursor
				.getColumnIndex(VOICE_FILENAME));

			bean.sort = cursor.getInt(cursor
				.getColumnIndex(SORT));
			
			bean.questionFormatId = cursor.getLong(cursor
					.getColumnIndex(QUESTION_FORMAT_ID));

			bean.lessonGroupId = cursor.getLong(cursor
					.getColumnIndex(LESSON_GROUP_ID));

			// The memorization record is looked up by lesson id and training id, both narrowed
			// from long to int.
			GrammarMemorization memorization = memorizationDatabaseHelper.findGrammarMemorizationByTraining((int)bean.lessonId,(int)bean.id);
			
			// A training with no memorization record counts as 0.
			bean.isLearned = (memorization==null) ? 0:memorization.getIsLearned();
			returnValue.add(bean);
		}
		memorizationDatabaseHelper.close();
		// Closes the shared helper, which also closes the database opened at the start of this
		// method.
		db.close();
		return returnValue;
	}

	/**
	 * Builds a comma-separated list of len SQL placeholders. For example, len 3 gives "?,?,?" in a
	 * buffer sized 3*2-1 = 5, exactly its length; len below 1 throws.
	 */
	private String makePlaceholders(int len) {
		if (len < 1) {
			// It will lead to an invalid query anyway ..
			throw new RuntimeException("No placeholders");
		} else {
			StringBuilder sb = new StringBuilder(len * 2 - 1);
			sb.append("?");
			for (int i = 1; i < len; i++) {
				sb.append(",?");
			}
			return sb.toString();
		}
	}

	/**
	 * Folds the per-training learned statuses of one question format into a single value.
	 */
	public int isLearned(String questionFormatId) {
		SQLiteDatabase database = db.getReadableDatabase();

		List<String> selectionArgsList = new ArrayList<String>();

		selectionArgsList.add(questionFormatId);
		String selection = QUESTION_FORMAT_ID + " = ?";

		String[] selectionArgs = selectionArgsList.toArray(new String[0]);

		String orderBy = null;

		Cursor cursor = database.query(TABLE_NAME,
			null,
			selection,
			selectionArgs,
			null,
			null,
			orderBy);

		ArrayList<Long> returnValue = new ArrayList<Long>();

		TrainingMemorizationDatabaseHelper memorizationDatabaseHelper =
			new TrainingMemorizationDatabaseHelper(this.context);
		int learnedNonCount = 0;
		int learnedOnCount = 0;
		int learnedOffCount = 0;
		// Each status of 0, 1 or 2 returned by findGrammarMemorizationByTrainingId is counted. Any
		// other value is ignored and does not enter the total.
		while (cursor.moveToNext()) {
			long trainingId = cursor.getLong(cursor
				.getColumnIndex(ID));
			switch (memorizationDatabaseHelper.findGrammarMemorizationByTrainingId(trainingId)){
				case 0:
					learnedNonCount++;
					break;
				case 1:
					learnedOnCount++;
					break;
				case 2:
					learnedOffCount++;
					break;
				default:
					break;
			}
		}
		memorizationDatabaseHelper.close();
		// Only counted statuses form the total. The result is 0 when all are 0, including when no
		// rows matched, since 0 equals 0. It is 1 when all are 1, and 2 otherwise. For example,
		// statuses 1,1 give 1, while 1,1,0 give a total of 3 with two ones, so 2.
		int count=learnedNonCount+learnedOffCount+learnedOnCount;
		return (count==learnedNonCount)?0:
				(count==learnedOnCount)?1:
				(count==learnedOnCount)?2:
				2;
	}

	/**
	 * Returns the number of training rows for a question format, taken from the row count of a
	 * full-row query, or 0 if the cursor is null.
	 */
	public int getTrainingCount(String questionFormatId) {
		SQLiteDatabase database = db.getReadableDatabase();

		List<String> selectionArgsList = new ArrayList<String>();

		selectionArgsList.add(questionFormatId);
		String selection = QUESTION_FORMAT_ID + " = ?";

		String[] selectionArgs = selectionArgsList.toArray(new String[0]);

		String orderBy = null;

		Cursor cursor = database.query(TABLE_NAME,
			null,
			selection,
			selectionArgs,
			null,
			null,
			orderBy);

		int returnValue = 0;
		if (cursor != null) {
			returnValue = cursor.getCount();

			// The cursor and database are closed here in sequence rather than in a finally block.
			cursor.close();
		}

		if (database != null) {
			database.close();
		}
		return returnValue;
	}

}
