/*
 * Runs one page of a drag-and-drop exercise: a 3×3 grid of answer slots (left, center and right
 * columns, three rows each) and up to nine draggable choice views. onActivityCreated loads the
 * exercise by training id, then fills the column header images, the pre-filled example words and
 * the choice labels. The choice placed in each slot is kept only as a view tag holding its choice
 * id. The inner drop listener writes and clears those tags and swaps the slot highlight images.
 * judgeAnswer reads the tags row by row, passes complete rows to PatternUtiYosoModel and records
 * the result, so onActivityCreated must have set the model first.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYoso;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYosoChoice;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternUtiYosoFragment extends BasePatternTrainingFragment
		implements TrainingAnswerDialogListener {

	/**
	 * 回答ダイアログID
	 */
	protected static final int DIALOG_ID_TRAINING_ANSWER = 10000;

	/**
	 * 回答が正しいかのキー
	 */
	protected static final String DIALOG_KEY_IS_CORRECT = "isCorrect";

	/**
	 * 親レッスンID
	 */
	private int mLessonId;
	/**
	 * トレーニングID
	 */
	private int mTrainingId;

	/**
	 * Set in onActivityCreated and null until then; judgeAnswer dereferences it.
	 */
	private PatternUtiYosoModel model;
	/**
	 * The loaded exercise. It is the source for the header images, the example words and the
	 * choice labels.
	 */
	private TrainingUtiYoso lessonTrainings;
	/**
	 * Maps each choice view to the LayoutParams object it held when it was wired up in
	 * onActivityCreated.
	 */
	private Map<View, ViewGroup.LayoutParams> choiceViewInitialLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();

	/**
	 * create Viewの処理
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated with a null parent, so the layout's root layout attributes get no parent to
		// apply against.
		View view = inflater.inflate(R.layout.fragment_pattern_uti_yoso, null);

		// The arguments must be set; Bundle.getInt yields 0 for any of these keys that is missing.
		Bundle args = getArguments();
		this.mLessonId = args.getInt("lessonId");
		this.mTrainingId = args.getInt("trainingId");
		this.mPage = args.getInt("page");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 総ページ数に応じて「●/●ページ」表示のViewを更新
		String pagerText = String.format("%d/%d", mPage + 1,
				TrainingList1Activity.mList.size());
		// mPage is zero-based. For example, mPage 0 with five entries in the activity's static
		// list shows "1/5".
		TextView pagingTextView = (TextView) findViewById(R.id.text_paging);
		pagingTextView.setText(pagerText);

		View testFrameLayout = getView().findViewById(
				R.id.testFrameLayout);
		// Replaces the frame's resource id with the page index, for example 2 on the third page.
		// After this the frame can no longer be found by R.id.testFrameLayout.
		testFrameLayout.setId(mPage);

		View touchLayout = getView().findViewById(R.id.touchLayout);
		// Any touch while the wrong-answer overlay is visible calls revert(). Returning false
		// leaves the event unconsumed, so other handlers still receive it.
		touchLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				View resultNGFrameLayout = getView().findViewById(
						R.id.resultNGFrameLayout);
				if (resultNGFrameLayout.getVisibility() == View.VISIBLE) {
					revert();
				}
				return false;
			}
		});

		// The helper is closed in the finally block, which also runs on the early return when no
		// training is found.
		TrainingDatabaseHelper dbHelper = null;
		try {
			dbHelper = new TrainingDatabaseHelper(getActivity());
			TrainingUtiYoso training = dbHelper
					.findTrainingUtiyosoByTrainingId(mTrainingId);

			// With no matching row the host activity is finished, and setup stops with model still
			// null.
			if (training == null) {
				LogUtil.w("training not found.");
				getActivity().finish();
				return;
			}

			lessonTrainings = training;
			model = new PatternUtiYosoModel(training);

			// Tags each slot with its column (1 = left, 2 = center, 3 = right) and its 1-based
			// row. For example, center_2 gets column 2 and row 2.
			Map<Integer, View[]> answerViewsByColumn = getAllAnswerViewsByColumn();

			View[] leftAnswers = answerViewsByColumn.get(1);
			setAnswerTag(leftAnswers, 1);

			View[] centerViews = answerViewsByColumn.get(2);
			setAnswerTag(centerViews, 2);

			View[] rightViews = answerViewsByColumn.get(3);
			setAnswerTag(rightViews, 3);

			View[] answerViews = getAllAnswerViews();
			// Each of the nine choice views gets the page, all nine slots as drop targets and a
			// shared-type listener, and has its current LayoutParams recorded.
			for (ChoiceTextView choice : getAllChoiceViews()) {
				choice.setPosition(mPage);
				choice.setAllAnswerView(answerViews);
				choice.setOnChoiceDropListener(new UpdateAnswerStateListener());
				choiceViewInitialLayoutParams.put(choice,
						choice.getLayoutParams());
			}
			// Runs only after the listeners are attached, because the reset inside it calls
			// cancelAnswer on every choice view.
			setTrainingContents();

			mAnswerImageFile = training.getAnswerImageFile();
			mAnswerImageVoice = training.getAnswerImageVoice();

		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * 「Page」のUIとデータを設定します。
	 */
	private void setTrainingContents() {
		// The order matters. resetChoiceAndAnswerState clears every slot tag and then reapplies
		// the example ids, and the second setupChoiceViews reassigns choice ids and visibility
		// after the reset's cancelAnswer calls.
		setupAnswerColumnHeader();
		setupChoiceViews();
		setupAnswerExampleViews();
		this.resetChoiceAndAnswerState();
		setupChoiceViews();
	}

	/**
	 * The row tag is the 1-based array index, so the arrays must list slots top to bottom.
	 */
	private void setAnswerTag(View[] answerViews, int columnPosition) {
		for (int i = 0; i < answerViews.length; i++) {
			View view = answerViews[i];
			view.setTag(R.id.tag_training_utiyoso_column, columnPosition);
			view.setTag(R.id.tag_training_utiyoso_row, i + 1);
		}
	}

	/**
	 * コラムヘッダーのセットアップ
	 */
	private void setupAnswerColumnHeader() {
		// Looks up the drawable by the stored file name with ".png" removed; for example
		// "head_left.png" becomes "head_left".
		ImageView leftHeader = (ImageView) findViewById(R.id.text_training_utiyoso_answer_left);
		leftHeader
				.setImageResource(getResources().getIdentifier(
						lessonTrainings.getLeftName().replaceAll(".png", ""),
						"drawable", getActivity().getPackageName()));
		ImageView centerHeader = (ImageView) findViewById(R.id.text_training_utiyoso_answer_center);
		centerHeader.setImageResource(getResources().getIdentifier(
				lessonTrainings.getCenterName().replaceAll(".png", ""),
				"drawable", getActivity().getPackageName()));
		ImageView rightHeader = (ImageView) findViewById(R.id.text_training_utiyoso_answer_right);
		rightHeader.setImageResource(getResources().getIdentifier(
				lessonTrainings.getRightName().replaceAll(".png", ""),
				"drawable", getActivity().getPackageName()));
	}

	/**
	 * 各解答枠のセットアップ
	 */
	private void setupAnswerExampleViews() {

		// アンサーGroupのTextViewを全TextViewをinvisibleにする
		Map<Integer, TextView[]> exampleViews = getAllAnswerExampleViewsByColumn();
		// Hides all nine example labels first, so a slot without an example stays blank.
		for (View[] views : exampleViews.values()) {
			for (View view : views) {
				view.setVisibility(View.INVISIBLE);
			}
		}

		Map<Integer, View[]> answerViews = getAllAnswerViewsByColumn();

		// 次に、AnswerGroupのTypeのChoiceのみ、data setとvisibilityを有効にする
		TrainingUtiYosoChoice[] exampleChoices = filterExampleTrainingUtiyosoChoices(lessonTrainings);
		// getPosition() picks the column key (1–3) and getGroupNumber() the 1-based row, so both
		// must be 1–3. For example, position 3 with group 2 lands in the right column, second row.
		// The slot is also tagged with the example's id, so judgeAnswer counts a pre-filled slot
		// as answered.
		for (TrainingUtiYosoChoice choice : exampleChoices) {
			TextView exampleView = exampleViews.get(choice.getPosition())[choice
					.getGroupNumber() - 1];
			exampleView.setVisibility(View.VISIBLE);
			exampleView.setText(choice.getWord());

			View answerView = answerViews.get(choice.getPosition())[choice
					.getGroupNumber() - 1];
			answerView
					.setTag(R.id.tag_training_common_answer_choice_id,
							choice.getId());
		}
	}

	/**
	 * 選択肢全体のセットアップ
	 */
	private void setupChoiceViews() {
		// Keeps the data order of the non-example choices. The i-th one goes to choice view i, so
		// there can be at most nine.
		List<Integer> choiceIndexes = new ArrayList<Integer>();
		for (int i = 0; i < lessonTrainings.getChoices().length; i++) {
			if (lessonTrainings.getChoices()[i].getType() == TrainingUtiYosoChoice.TYPE_EXAMPLE) {
				continue;
			}

			choiceIndexes.add(i);

		}

		// Hides all choice views first, so views beyond the number of choices stay hidden.
		invisibleAllChoiceViews();

		ChoiceTextView[] choiceViews = getAllChoiceViews();
		TextView[] choicePlaceholderViews = getAllChoicePlaceholderViews();

		for (int i = 0; i < choiceIndexes.size(); i++) {
			int index = choiceIndexes.get(i);
			TrainingUtiYosoChoice choice = lessonTrainings.getChoices()[index];
			ChoiceTextView choiceView = choiceViews[i];
			choiceView.setChoiceId(choice.getId());
			choiceView.setVisibility(View.VISIBLE);

			TextView choicePlaceholderView = choicePlaceholderViews[i];
			// The word is shown on the placeholder at the same index; the draggable view itself
			// only receives the id.
			choicePlaceholderView.setText(choice.getWord());
		}

	}

	/**
	 * Column-major order: left 1–3, then center 1–3, then right 1–3.
	 */
	private View[] getAllAnswerViews() {
		View answer1 = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		View answer2 = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		View answer3 = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		View answer4 = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		View answer5 = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		View answer6 = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		View answer7 = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		View answer8 = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		View answer9 = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		return new View[] { answer1, answer2, answer3, answer4, answer5,
				answer6, answer7, answer8, answer9 };
	}

	/**
	 * Keys 1, 2 and 3 stand for left, center and right, the same numbering as the column tags and
	 * the example positions.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, View[]> getAllAnswerViewsByColumn() {
		View answer1 = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		View answer2 = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		View answer3 = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		View[] left = new View[] { answer1, answer2, answer3 };
		View answer4 = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		View answer5 = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		View answer6 = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		View[] center = new View[] { answer4, answer5, answer6 };
		View answer7 = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		View answer8 = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		View answer9 = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		View[] right = new View[] { answer7, answer8, answer9 };
		Map<Integer, View[]> result = new HashMap<Integer, View[]>();
		result.put(1, left);
		result.put(2, center);
		result.put(3, right);
		return result;

	}

	private ChoiceTextView[] getAllChoiceViews() {
		ChoiceTextView choice1 = (ChoiceTextView) findViewById(R.id.text_choice_1);
		ChoiceTextView choice2 = (ChoiceTextView) findViewById(R.id.text_choice_2);
		ChoiceTextView choice3 = (ChoiceTextView) findViewById(R.id.text_choice_3);
		ChoiceTextView choice4 = (ChoiceTextView) findViewById(R.id.text_choice_4);
		ChoiceTextView choice5 = (ChoiceTextView) findViewById(R.id.text_choice_5);
		ChoiceTextView choice6 = (ChoiceTextView) findViewById(R.id.text_choice_6);
		ChoiceTextView choice7 = (ChoiceTextView) findViewById(R.id.text_choice_7);
		ChoiceTextView choice8 = (ChoiceTextView) findViewById(R.id.text_choice_8);
		ChoiceTextView choice9 = (ChoiceTextView) findViewById(R.id.text_choice_9);
		return new ChoiceTextView[] { choice1, choice2, choice3, choice4,
				choice5, choice6, choice7, choice8, choice9 };
	}

	@Override
	public void onDestroyView() {
		// Each choice unregisters its move_control receiver, as the activities do in onDestroy.
		for (ChoiceTextView choice : getAllChoiceViews()) {
			choice.onDestroy();
		}
		super.onDestroyView();
	}

	/**
	 * Uses the same column keys and top-to-bottom order as getAllAnswerViewsByColumn, so an
	 * example's position and group address both maps alike.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer, TextView[]> getAllAnswerExampleViewsByColumn() {
		TextView answer1 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_left_1);
		TextView answer2 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_left_2);
		TextView answer3 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_left_3);
		TextView[] left = new TextView[] { answer1, answer2, answer3 };
		TextView answer4 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_center_1);
		TextView answer5 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_center_2);
		TextView answer6 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_center_3);
		TextView[] center = new TextView[] { answer4, answer5, answer6 };
		TextView answer7 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_right_1);
		TextView answer8 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_right_2);
		TextView answer9 = (TextView) findViewById(R.id.text_training_utiyoso_answer_example_right_3);
		TextView[] right = new TextView[] { answer7, answer8, answer9 };
		Map<Integer, TextView[]> result = new HashMap<Integer, TextView[]>();
		result.put(1, left);
		result.put(2, center);
		result.put(3, right);
		return result;
	}

	/**
	 * ３行分の解答欄を返します。
	 */
	private View[][] getAllAnswerViewsByRow() {
		// Row-major order, each row read left, center, right. judgeAnswer relies on this order
		// when building the rows it judges.
		View answer1 = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		View answer2 = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		View answer3 = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		View[] row1 = new View[] { answer1, answer2, answer3 };

		View answer4 = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		View answer5 = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		View answer6 = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		View[] row2 = new View[] { answer4, answer5, answer6 };

		View answer7 = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		View answer8 = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		View answer9 = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		View[] row3 = new View[] { answer7, answer8, answer9 };

		return new View[][] { row1, row2, row3 };
	}

	/**
	 * Parallel to getAllChoiceViews by index, so placeholder i labels choice view i.
	 */
	private TextView[] getAllChoicePlaceholderViews() {
		TextView choice1 = (TextView) findViewById(R.id.text_choice_placeholder_1);
		TextView choice2 = (TextView) findViewById(R.id.text_choice_placeholder_2);
		TextView choice3 = (TextView) findViewById(R.id.text_choice_placeholder_3);
		TextView choice4 = (TextView) findViewById(R.id.text_choice_placeholder_4);
		TextView choice5 = (TextView) findViewById(R.id.text_choice_placeholder_5);
		TextView choice6 = (TextView) findViewById(R.id.text_choice_placeholder_6);
		TextView choice7 = (TextView) findViewById(R.id.text_choice_placeholder_7);
		TextView choice8 = (TextView) findViewById(R.id.text_choice_placeholder_8);
		TextView choice9 = (TextView) findViewById(R.id.text_choice_placeholder_9);
		return new TextView[] { choice1, choice2, choice3, choice4, choice5,
				choice6, choice7, choice8, choice9 };
	}

	private void invisibleAllChoiceViews() {
		ChoiceTextView[] allChoiceViews = getAllChoiceViews();
		for (ChoiceTextView view : allChoiceViews) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Keeps only example choices that have a position. setupChoiceViews skips every example, so an
	 * example with POSITION_NONE is shown nowhere.
	 */
	private TrainingUtiYosoChoice[] filterExampleTrainingUtiyosoChoices(
			TrainingUtiYoso training) {

		List<TrainingUtiYosoChoice> examples = new ArrayList<TrainingUtiYosoChoice>();
		for (TrainingUtiYosoChoice choice : training.getChoices()) {
			if (choice.getType() != TrainingUtiYosoChoice.TYPE_EXAMPLE || choice.getPosition() == TrainingUtiYosoChoice.POSITION_NONE) {
				continue;
			}
			examples.add(choice);
		}
		return examples.toArray(new TrainingUtiYosoChoice[examples.size()]);
	}

	/**
	 * すべての選択肢を初期位置に戻し、すべての解答欄を未選択にします。
	 */
	public void resetChoiceAndAnswerState() {
		// Slot tags are cleared first and the example ids are written back afterwards, so only the
		// pre-filled slots stay answered.
		for (ChoiceTextView choiceView : getAllChoiceViews()) {
			choiceView.cancelAnswer();
		}
		View[] answerViews = getAllAnswerViews();
		for (View view : answerViews) {
			view.setTag(R.id.tag_training_common_answer_choice_id, null);
		}
		this.setupAnswerExampleViews();

		this.firstView();
	}

	/**
	 * 選択肢をキャンセルします。
	 */
	private void cancelChoice(ChoiceTextView choice) {
		// Clears every slot that holds this choice's id. Slots with no tag are skipped before
		// equals is called.
		View[] answerViews = getAllAnswerViews();
		for (View answer : answerViews) {
			Object answeredChoiceId = answer
					.getTag(R.id.tag_training_common_answer_choice_id);
			if (answeredChoiceId == null) {
				continue;
			} else if (answeredChoiceId.equals(choice.getChoiceId())) {
				answer.setTag(R.id.tag_training_common_answer_choice_id, null);
			}
		}
	}

	/**
	 * Answerを選択します。
	 */
	private void selectChoice(ChoiceTextView choice, View answerView) {
		// Any id already in the slot is overwritten; only this slot's tag changes.
		answerView.setTag(R.id.tag_training_common_answer_choice_id,
				choice.getChoiceId());
	}

	/**
	 * 解答を判定します。
	 */
	public void judgeAnswer() {
		// Stops any playing audio before the result is shown.
		if (player != null) {
			player.stop();
		}

		boolean isCorrect = true;
		List<List<Integer>> userAnswerLists = new ArrayList<List<Integer>>();

		// Empty slots are skipped, so a row collapses. For example, [5, empty, 9] becomes [5, 9],
		// a size of 2.
		for (View[] answerViews : getAllAnswerViewsByRow()) {
			List<Integer> answers = new ArrayList<Integer>();
			for (View view : answerViews) {
				Integer choiceId = (Integer) view
						.getTag(R.id.tag_training_common_answer_choice_id);
				LogUtil.d(choiceId + "");
				if (choiceId != null) {
					answers.add(choiceId);
				}
			}
			userAnswerLists.add(answers);
		}

		List<Integer[]> userAnswers = new ArrayList<Integer[]>();
		for (List<Integer> answers : userAnswerLists) {
			LogUtil.d(answers.size() + "");
			// Only full rows are passed on and empty rows are ignored. A partly filled row marks
			// the answer wrong without asking the model; for example, rows filled 3, 0 and 2 give
			// false.
			if (answers.size() == 3) {
				userAnswers.add(answers.toArray(new Integer[3]));
			} else {
				if (answers.size() == 0) {
					continue;
				} else {
					isCorrect = false;
				}

			}
		}
		if (isCorrect) {
			// The model receives the complete rows in top-to-bottom order. If every row is empty
			// it receives a zero-length array.
			isCorrect = model.judge(userAnswers.toArray(new Integer[userAnswers
					.size()][]));
		}

		if (isCorrect) {
			innerCorrect();
		} else {
			innerNotCorrect();
		}
		// The result is stored whether the answer was right or wrong.
		storeTrainingMemorization(this.mLessonId, this.mTrainingId, isCorrect);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 言語設定に合わせて処理を変更
		SharedPreferences mPrefs = getActivity().getSharedPreferences(
				"grammer", Context.MODE_PRIVATE);
		// Reads "select_lang" from the "grammer" preferences and falls back to LangConf's default
		// language code.
		String lang = mPrefs.getString("select_lang", LangConf
				.getDefalutLang().getLanguage());

		// Only "ja" takes the image path; every other language code gets localized strings "89"
		// and "93".
		boolean isJapanese = "ja".equals(lang);
		LocalizationManager mManager = LocalizationManager
				.getInstance(getActivity());

		ImageView subtitleImageView = (ImageView) findViewById(R.id.image_pencil);
		TextViewAutoResizeFont subtitleTextView = (TextViewAutoResizeFont) findViewById(R.id.pencil_text);
		// GONE removes the unused view from the layout, not just from sight.
		if (isJapanese) {
			subtitleImageView.setImageResource(R.drawable.img_training_utiyoso_title);
			subtitleImageView.setVisibility(View.VISIBLE);
			subtitleTextView.setText("");
			subtitleTextView.setVisibility(View.GONE);
		} else {
			subtitleImageView.setVisibility(View.GONE);
			subtitleTextView.setText(mManager.getLocalizedMessageResource("89",
					lang));
			subtitleTextView
					.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
			subtitleTextView.setVisibility(View.VISIBLE);
		}

		// The background of the answer area is swapped along with the word label for each
		// language.
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_training_utiyoso_answer);
		TextView wordText = (TextView) findViewById(R.id.word_text);
		if (isJapanese) {
			layout.setBackgroundResource(R.drawable.answer);
			wordText.setText("");
			wordText.setVisibility(View.GONE);
		} else {
			layout.setBackgroundResource(R.drawable.answer_e);
			wordText.setText(mManager.getLocalizedMessageResource(
					"93", lang));
			wordText.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void reset(boolean resetFlag) {
		this.resetChoiceAndAnswerState();
	}

	private class UpdateAnswerStateListener implements
			ChoiceTextView.OnChoiceDropListener {

		/**
		 * The slot whose touch image is currently shown during a drag, or null when none is.
		 */
		private View HitAnswer = null;

		@Override
		public void onDropInitialLocation(ChoiceTextView choice) {
			PatternUtiYosoFragment.this.cancelChoice(choice);

			onHitCancelAnswer();
		}

		@Override
		public void onDropAnswer(ChoiceTextView choice, View answer) {
			// すべてのAnswerに、dropされたChoiceが含まれいるかどうかを確認し、
			// 含まれていた場合それをキャンセルする。
			PatternUtiYosoFragment.this.cancelChoice(choice);
			// Must follow cancelChoice; in the reverse order the cancel would also clear the slot
			// just filled.
			PatternUtiYosoFragment.this.selectChoice(choice, answer);

			onHitCancelAnswer();

		}

		@Override
		public void onHitAnswer(ChoiceTextView choice, View answer) {
			if (HitAnswer != null) {
				if (HitAnswer.getId() != answer.getId()) {
					ImageView[] hit = getImageData(HitAnswer);
					if (hit != null) {
						hit[0].setVisibility(View.VISIBLE);
						hit[1].setVisibility(View.INVISIBLE);
						HitAnswer = null;
					}
				}
			}
			ImageView[] hit = getImageData(answer);

			if (hit != null) {
				hit[0].setVisibility(View.INVISIBLE);
				hit[1].setVisibility(View.VISIBLE);
				HitAnswer = answer;
			}

		}

		@Override
		public void onHitCancelAnswer() {
			if (HitAnswer != null) {
				ImageView[] hit = getImageData(HitAnswer);
				if (hit != null) {
					hit[0].setVisibility(View.VISIBLE);
					hit[1].setVisibility(View.INVISIBLE);
					HitAnswer = null;
				}
			}
		}

		private ImageView[] getImageData(View answer) {
			// -1 marks a slot id not found in the switch, and such a slot yields null. Otherwise
			// element 0 is the normal image and element 1 is the touch image.
			int id = -1;
			int idtouch = -1;
			switch (answer.getId()) {
			case R.id.layout_training_utiyoso_answer_left_1:
				id = R.id.image_training_utiyoso_answer_left_1;
				idtouch = R.id.image_training_utiyoso_answer_left_1_touch;
				break;
			case R.id.layout_training_utiyoso_answer_left_2:
				id = R.id.image_training_utiyoso_answer_left_2;
				idtouch = R.id.image_training_utiyoso_answer_left_2_touch;
				break;
			case R.id.layout_training_utiyoso_answer_left_3:
				id = R.id.image_training_utiyoso_answer_left_3;
				idtouch = R.id.image_training_utiyoso_answer_left_3_touch;
				break;
			case R.id.layout_training_utiyoso_answer_center_1:
				id = R.id.image_training_utiyoso_answer_center_1;
				idtouch = R.id.image_training_utiyoso_answer_center_1_touch;
				break;
			case R.id.layout_training_utiyoso_answer_center_2:
				id = R.id.image_training_utiyoso_answer_center_2;
				idtouch = R.id.image_training_utiyoso_answer_center_2_touch;
				break;
			case R.id.layout_training_utiyoso_answer_center_3:
				id = R.id.image_training_utiyoso_answer_center_3;
				idtouch = R.id.image_training_utiyoso_answer_center_3_touch;
				break;
			case R.id.layout_training_utiyoso_answer_right_1:
				id = R.id.image_training_utiyoso_answer_right_1;
				idtouch = R.id.image_training_utiyoso_answer_right_1_touch;
				break;
			case R.id.layout_training_utiyoso_answer_right_2:
				id = R.id.image_training_utiyoso_answer_right_2;
				idtouch = R.id.image_training_utiyoso_answer_right_2_touch;
				break;
			case R.id.layout_training_utiyoso_answer_right_3:
				id = R.id.image_training_utiyoso_answer_right_3;
				idtouch = R.id.image_training_utiyoso_answer_right_3_touch;
				break;
			}
			return (id != -1) ? new ImageView[] {
					(ImageView) answer.findViewById(id),
					(ImageView) answer.findViewById(idtouch) } : null;
		}
	}

}
