/*
 * Runs one fill-in-the-blank training. onCreate loads the training row, builds a
 * PatternNormalModel, fills one choice WebView per choice from an html template, loads the
 * question image and wires the listeners. Tapping an answer image sets selectedAnswerView; a
 * tapped choice is then animated there by moveChoice and recorded in chosenViews under that answer
 * number. Judging turns chosenViews into an answer-number-to-choice-id map for the model. Undo and
 * reset put the choices back at the bounds captured after the first layout pass. Outside promotion
 * builds, the question sound plays through one MediaPlayer that is released before each new play
 * and in onDestroy.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_g_b1.QuestionSelectionListActivity;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingNormal;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalChoice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for one fill-in-the-blank training (type 1). An answer slot is selected by tapping its
 * image, then a tapped choice moves onto it; tapping a placed choice sends it back. The answer
 * slots are layouts tagged 1 and 2, and each choice layout's tag holds its choice id.
 */
public class PatternNormalActivity extends BasePatternActivity {

	/**
	 * Base URL for the choice html, so relative references in the template resolve inside the
	 * app's assets.
	 */
	private static final String ASSETS_URL_PREFIX = "file:///android_asset/";
	/**
	 * Asset folders for the question image. loadQuestionImage uses the first in promotion builds
	 * and the second otherwise.
	 */
	private static final String PATH_IMAGES_TRAINING_NORMAL = "images/training_promotion/";
	private static final String PATH_IMAGES_TRAINING_NORMAL_BIZ = "images/training/normal/";

	/**
	 * Length of a choice's move animation, in milliseconds.
	 */
	private static final int DURATION_ANIMATION_CHOICE = 250;

	/**
	 * Never cleared, so the stored bounds stay the ones from the first layout pass even after a
	 * reset.
	 */
	private boolean mLocationFlg = false;

	/** The model of this training. */
	private PatternNormalModel model;

	/** Introduction or lesson trainings. */
	private TrainingNormal lessonTrainings;

	/**
	 * Player for the question sound. playSound releases any earlier instance before creating a new
	 * one, and onDestroy releases the last.
	 */
	private MediaPlayer playerLocal;

	/**
	 * Answer layout that the next tapped choice goes to. It is null until an answer image is
	 * tapped and again after resetChoiceAndAnswerState; while null, selectChoice ignores every
	 * choice tap.
	 */
	private View selectedAnswerView;

	// 「選択肢選択済み」Map
	// 選択肢の紐づけ先は、答え画像ではなく答え番号。
	@SuppressLint("UseSparseArrays")
	private Map<Integer, View> chosenViews = new HashMap<Integer, View>();

	/**
	 * Left, top, right and bottom of each choice layout from the first layout pass.
	 * moveChoiceToInitialLocation uses the first two values; resetChoiceAndAnswerState uses all
	 * four.
	 */
	private Map<View, int[]> choiceViewInitialLocations = new HashMap<View, int[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Set to -1 when the extra is absent. onClickBack uses this to decide which list screen's
		// static result field to set.
		mCategoryId = intent.getLongExtra("category_id", -1);

		TrainingDatabaseHelper dbHelper = null;
		try {

			dbHelper = new TrainingDatabaseHelper(getApplicationContext());
			// A missing row ends the screen before any view is set up.
			TrainingNormal training = dbHelper.findTrainingNormalByTrainingId(super.getTrainingId());

			if (training == null) {
				LogUtil.w("training not found.");
				// The finally block still closes the database helper on this early return.
				finish();
				return;
			}

			lessonTrainings = training;

			// モデルを生成
			model = new PatternNormalModel(training);

			// 選択肢をセットアップ.
			setupChoiceViews(training);

			// The choices' first positions exist only after the first layout pass, so they are
			// captured by a global layout listener and not here. The mLocationFlg guard keeps the
			// first captured positions.
			View rootView = getWindow().getDecorView().findViewById(android.R.id.content);
			ViewTreeObserver observer = rootView.getViewTreeObserver();
			observer.addOnGlobalLayoutListener(new SetupChoiceViewInitialLocationListener());

			View answerView1 = findViewById(R.id.layout_answer_1);
			// selectChoice reads these tags as the answer number, which is the key in chosenViews.
			answerView1.setTag(Integer.valueOf(1));

			View answerView2 = findViewById(R.id.layout_answer_2);
			answerView2.setTag(Integer.valueOf(2));

			// Shows the second answer slot only when the model expects more than one answer, so
			// this must run after the model is built.
			refreshAnswerViewVisibleState();

			// Touch listeners on the images, not click listeners, so selecting an answer slot
			// never consumes the touch.
			findViewById(R.id.img_answer_1).setOnTouchListener(new AnswerTouchListener());
			findViewById(R.id.img_answer_2).setOnTouchListener(new AnswerTouchListener());

			for (View v : getAllChoiceViews()) {
				// A choice gets clicks both directly and, through DispatchParentClickListener,
				// from taps on its WebView.
				v.setOnClickListener(new ChoiceClickListener());
			}

			View touchLayout = findViewById(R.id.touchLayout);
			touchLayout.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// 不正解表示中はタップで元に戻す
					View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
					// Returning false lets the touch reach the views underneath.
					if (resultNGFrameLayout.getVisibility() == View.VISIBLE) {
						// 元に戻す. 
						revert();
					}
					return false;
				}
			});

			View incorrectLayout = findViewById(R.id.image_training_answer_background);
			// Same handling as touchLayout, applied to the answer background image. While the
			// incorrect frame is showing, any touch reverts the answer, and the touch still passes
			// on.
			incorrectLayout.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {

					// 不正解表示中はタップで元に戻す
					View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
					if (resultNGFrameLayout.getVisibility() == View.VISIBLE) {
						// 元に戻す. 
						revert();
					}
					return false;
				}
			});

			// 問題画像をセット
			try {
				// A missing or unreadable image is only logged, and the screen stays up without a
				// question picture.
				loadQuestionImage(training.getQuestionImageFile());
			} catch (IOException ioEx) {
				LogUtil.e("failed open image file.", ioEx);
			}

			// ヘッダーをセット.
			setHeader(training.getTrainingName(), true, true, false, 0);

			// 正解イメージと音声を表示
			super.initialize(training.getAnswerImageFile(), training.getAnswerImageVoice(), training.getLessonId());

			final LinearLayout playLinearLayout = (LinearLayout) findViewById(R.id.playLinearLayout);
			final LinearLayout replayLinearLayout = (LinearLayout) findViewById(R.id.replayLinearLayout);

			// Promotion builds hide both sound rows. Otherwise the rows show only when the
			// training has a question sound file name.
			if (!TopActivity.sIsPromotion) {

				// 音声ファイル名情報有無判断
				if (!TextUtils.isEmpty(lessonTrainings.getQuestionSoundFile())) {

					playLinearLayout.setVisibility(View.VISIBLE);
					replayLinearLayout.setVisibility(View.VISIBLE);

					// 再生ボタンタップ　.
					final ImageButtonPlus replayImageView = (ImageButtonPlus) findViewById(R.id.replayImageView);
					// The replay button stays invisible until the first playback completes;
					// SoundCompletionLocalListener then shows it.
					replayImageView.setVisibility(View.INVISIBLE);
					replayImageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// SoundCompletionLocalListener enables the button again when the sound
							// finishes, so it cannot start the sound a second time during
							// playback.
							replayImageView.setEnabled(false);
							// 音声ファイル再生.
							playSound(lessonTrainings.getQuestionSoundFile());
						}
					});

					// 再生ボタンタップ　.
					final ImageButtonPlus playImageView = (ImageButtonPlus) findViewById(R.id.playImageView);
					playImageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The play row goes away after the first tap, and from then on only
							// the replay button starts the sound.
							playLinearLayout.setVisibility(View.GONE);
							// 音声ファイル再生.
							playSound(lessonTrainings.getQuestionSoundFile());
						}
					});

				} else {

					playLinearLayout.setVisibility(View.GONE);
					// INVISIBLE keeps the replay row's space in the layout, unlike the promotion
					// branch, which removes it with GONE.
					replayLinearLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				playLinearLayout.setVisibility(View.GONE);
				replayLinearLayout.setVisibility(View.GONE);
			}
		} finally {
			if (dbHelper != null) {
				// Runs on the early return and also when any setup step throws.
				dbHelper.close();
			}
		}

	}

	@Override
	public void onClickBack(View v) {

		setResult(RESULT_CANCELED);

		// The cancel result is the same either way; only which list activity's static result field
		// gets set differs.
		if (mCategoryId == -1) {
			setResult(RESULT_CANCELED);
			TrainingList1Activity.result = RESULT_CANCELED;

		} else {
			setResult(RESULT_CANCELED);
			QuestionSelectionListActivity.result = RESULT_CANCELED;
		}
		finish();
	}

	/**
	 * 音声ファイルを再生する
	 * 
	 * @param aTarget 音声ファイル名
	 */
	private void playSound(String aTarget) {

		// Stops and frees the previous player first, so at most one question sound plays at a
		// time.
		if (playerLocal != null) {
			if (playerLocal.isPlaying()) {
				playerLocal.stop();
			}
			playerLocal.release();
			playerLocal = null;
		}

		playerLocal = new MediaPlayer();
		playerLocal.setAudioStreamType(AudioManager.STREAM_MUSIC);
		playerLocal.setOnPreparedListener(new SetLocalPreparedListener());
		playerLocal.setOnCompletionListener(new SoundCompletionLocalListener());

		FileInputStream input = null;

		// With a null name, the new player is left unprepared and nothing plays.
		if (aTarget == null) {
			LogUtil.w("voice filename is null.");
		} else {
			try {

				// Sound files are read from sounds/ under the app's internal files directory.
				File file = new File(getFilesDir(), "sounds/" + aTarget);
				input = new FileInputStream(file.getAbsolutePath());
				FileDescriptor fd = input.getFD();

				// The player takes the file descriptor, which the MediaPlayer API allows the
				// caller to close once setDataSource returns; the finally block closes the stream
				// after prepare and start.
				playerLocal.setDataSource(fd);
				playerLocal.prepare();
				playerLocal.start();

				LogUtil.v("voice filename = " + aTarget);

			} catch (IllegalArgumentException e) {
				// Every failure is only logged, and the screen keeps working without sound.
				LogUtil.e("failed load voice file. file = " + aTarget, e);
			} catch (IllegalStateException e) {
				LogUtil.e("failed load voice file. file = " + aTarget, e);
			} catch (IOException e) {
				LogUtil.e("failed load voice file. file = " + aTarget, e);
			} finally {

				if (input != null) {
					try {
						input.close();
					} catch (IOException closeException) {
						LogUtil.e("failed load voice file. file = " + aTarget, closeException);
					}
				}
			}
		}
	}

	/**
	 * 選択肢セットアップ.
	 * 
	 * @param training トレーニングデータ
	 */
	private void setupChoiceViews(TrainingNormal training) {

		WebView[] choiceWebViews = getAllChoiceWebViews();

		// Hides all four slots first, so any slot past the training's choice count stays hidden.
		invisibleAllChoiceViews();

		View[] choiceViews = getAllChoiceViews();

		// Choice i, in sort order, goes to choice slot i. The layout has four slots, so a fifth
		// choice would index past the arrays.
		for (int i = 0; i < training.getChoices().length; ++i) {

			TrainingNormalChoice choice = training.getChoices()[i];
			setupChoiceWebView(choiceWebViews[i], choice.getWord());

			View choiceView = choiceViews[i];
			// judgeAnswer later reads this tag as the choice id it sends to the model.
			choiceView.setTag(Integer.valueOf(choice.getId()));
			choiceView.setVisibility(View.VISIBLE);
		}
	}

	private void setupChoiceWebView(WebView choiceWebView, String choiceText) {

		String html = createChoiceHtml(choiceText);

		choiceWebView.loadDataWithBaseURL(ASSETS_URL_PREFIX, html, "text/html", "UTF-8", null);
		choiceWebView.setBackgroundColor(Color.TRANSPARENT);
		choiceWebView.setVerticalScrollBarEnabled(false);
		choiceWebView.setHorizontalScrollBarEnabled(false);
		// The long press is consumed, so the WebView's own long-press handling does not run.
		choiceWebView.setOnLongClickListener(new DisableLongClickListener());
		choiceWebView.setOnTouchListener(new DispatchParentClickListener());
	}

	/**
	 * 選択肢用のhtmlを作成します。
	 * 
	 * @return 選択肢用のhtml文字列
	 */
	private String createChoiceHtml(String choice) {

		BufferedReader rd = null;
		try {
			InputStream is = getAssets().open("choice_template.html");
			rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();

			String line;
			// Reads the template line by line. A line that equals the marker in full is replaced
			// by the choice text, while a marker sharing its line with other text is kept as is.
			// readLine drops the line breaks, so lines "a", "__CHOICE_TEXT__", "b" with the choice
			// "x" give "axb".
			while ((line = rd.readLine()) != null) {
				if (line.equals("__CHOICE_TEXT__")) {
					sb.append(choice);
				} else {
					sb.append(line);
				}
			}
			return sb.toString();

		} catch (IOException e) {
			LogUtil.e("failed read template file.", e);
			// On a read failure the WebView is given an empty page.
			return "";
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException ce) {
					LogUtil.e("failed close template file.", ce);
				}
			}
		}
	}

	private void loadQuestionImage(String fileName) throws IOException {

		InputStream in = null;

		// Promotion builds read the question image from the bundled assets.
		if (TopActivity.sIsPromotion) {
			in = getAssets().open(PATH_IMAGES_TRAINING_NORMAL + fileName);
		} else {
			in = getAssets().open(PATH_IMAGES_TRAINING_NORMAL_BIZ + fileName);
		}

		// decodeStream returns null for data it cannot decode, which leaves the question image
		// empty; the stream is closed either way.
		try {
			Bitmap image = BitmapFactory.decodeStream(in);
			ImageView questionImage = (ImageView) findViewById(R.id.image_training_question);
			questionImage.setImageBitmap(image);
		} finally {
			in.close();
		}
	}

	/**
	 * すべての選択肢を取得します。
	 * 
	 * @return すべての選択肢(クリック対象のレイアウト)
	 */
	private View[] getAllChoiceViews() {

		View choice1 = findViewById(R.id.layout_choice_1);
		View choice2 = findViewById(R.id.layout_choice_2);
		View choice3 = findViewById(R.id.layout_choice_3);
		View choice4 = findViewById(R.id.layout_choice_4);

		// Same order as getAllChoiceWebViews, so index i of both arrays is the same choice slot.
		return new View[] { choice1, choice2, choice3, choice4 };
	}

	/**
	 * すべての選択肢の表示部を取得します。
	 * 
	 * @return すべての選択肢のWebView
	 */
	private WebView[] getAllChoiceWebViews() {

		WebView choice1 = (WebView) findViewById(R.id.web_choice_1);
		WebView choice2 = (WebView) findViewById(R.id.web_choice_2);
		WebView choice3 = (WebView) findViewById(R.id.web_choice_3);
		WebView choice4 = (WebView) findViewById(R.id.web_choice_4);

		return new WebView[] { choice1, choice2, choice3, choice4 };
	}

	/**
	 * 選択肢を非表示にします。
	 */
	private void invisibleAllChoiceViews() {
		for (View v : getAllChoiceViews()) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	private void setupChoiceViewInitialLocations() {

		if (!mLocationFlg) {
			for (View v : getAllChoiceViews()) {
				// Bounds are relative to each choice's parent, as getLeft and getTop are.
				choiceViewInitialLocations.put(v, new int[] { v.getLeft(), v.getTop(), v.getRight(), v.getBottom() });
			}
			mLocationFlg = true;
		}
	}

	private void refreshAnswerViewVisibleState() {

		View answerView1 = findViewById(R.id.layout_answer_1);
		View answerView2 = findViewById(R.id.layout_answer_2);

		answerView1.setVisibility(View.VISIBLE);
		answerView2.setVisibility(View.VISIBLE);

		if (model.getAnswerCount() <= 1) {
			answerView2.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 答え番号に置かれた選択肢の答え番号を返します。置かれていない場合は 0.
	 */
	private int getChosenViewAnswerNo(View choice) {

		// Searches the map by value. It holds at most the answer numbers 1 and 2, so returning 0
		// can never be confused with a real answer number.
		for (Integer answerNo : chosenViews.keySet()) {
			if (choice == chosenViews.get(answerNo)) {
				return answerNo;
			}
		}
		return 0;
	}

	private void moveChoiceToInitialLocation(View choice) {

		int[] location = choiceViewInitialLocations.get(choice);
		// Needs the first layout pass to have stored this choice's bounds; only left and top are
		// used as the target.
		moveChoice(choice, location[0], location[1]);
	}

	private void moveChoiceToCurrentAnswer(View choice) {

		if (choice.getAnimation() == null) {
			moveChoice(choice, selectedAnswerView.getLeft(), selectedAnswerView.getTop());
		}
	}

	private void moveChoice(View choice, int toX, int toY) {

		// While a choice has an animation attached, further moves are dropped; ChoiceClickListener
		// ignores clicks on it for the same reason.
		if (choice.getAnimation() != null) {
			LogUtil.d("ignore moveChoice.");
			return;
		}

		int fromX = choice.getLeft();
		int fromY = choice.getTop();

		LogUtil.d(String.format("moveChoice: fromX = %d, toX = %d, fromY = %d, toY = %d", fromX, toX, fromY, toY));

		// The animation runs from the current position by the offset. ChoiceAnimationListener then
		// relocates the view to toX, toY.
		TranslateAnimation ani = new TranslateAnimation(0.0F, toX - fromX, 0.0F, toY - fromY);
		ani.setAnimationListener(new ChoiceAnimationListener(choice, toX, toY));
		ani.setDuration(DURATION_ANIMATION_CHOICE);

		choice.layout(choice.getLeft(), choice.getTop() + 1,
				choice.getLeft() + choice.getWidth(), choice.getTop() + 1 + choice.getHeight());

		choice.startAnimation(ani);
	}

	/**
	 * 選択と解答の状態をリセットします。<br>
	 * すべての選択項目は初期位置に戻り、
	 * すべての解答欄は未選択状態にします
	 */
	private void resetChoiceAndAnswerState() {

		if (selectedAnswerView != null) {
			selectedAnswerView.clearFocus();
			selectedAnswerView = null;
		}
		// Clears the placements before restoring the positions, so afterwards
		// getChosenViewAnswerNo returns 0 for every choice.
		chosenViews.clear();
		for (View choice : getAllChoiceViews()) {
			// Views are restored directly with layout(), without animation. The locations exist
			// once the first layout pass has run.
			int[] initialLocation = choiceViewInitialLocations.get(choice);
			choice.layout(initialLocation[0], initialLocation[1], initialLocation[2], initialLocation[3]);
		}

		firstView();
	}

	/**
	 * 解答判定を行います。<br>
	 * モデルをもとに解答を判定し再表示します。 また、解答情報を学習系データベースに保存します。
	 */
	private void judgeAnswer() {

		boolean isCorrect = false;

		// A judge with any slot still empty counts as wrong without asking the model. For example,
		// with two answers and one choice placed, isCorrect stays false.
		if (model.getAnswerCount() == chosenViews.size()) {

			Map<Integer, Integer> answer = new HashMap<Integer, Integer>();
			for (Map.Entry<Integer, View> e : chosenViews.entrySet()) {
				// The key is the answer number and the value is the choice id from the view's tag,
				// for example {1: 12, 2: 7}.
				answer.put(e.getKey(), (Integer) e.getValue().getTag());
			}

			isCorrect = model.judge(answer);
		}

		LogUtil.d("isCorrect = " + isCorrect);
		// 移動不可を通知.
		Intent move = new Intent("move_control");
		move.putExtra("isMove", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(move);

		if (isCorrect) {
			// 正解処理
			innerCorrect();
		} else {
			// 不正解処理
			innerNotCorrect();
		}
		// The result is stored whether the answer was right or wrong, after the result display has
		// started.
		storeTrainingMemorization(isCorrect);
	}

	@Override
	public void onClickUndo(View v) {
		// すべて初期位置に戻し、選択と解答の状態をリセットします。
		resetChoiceAndAnswerState();
		// Undo also closes the answer dialog if it is showing.
		if (isShowingAnswerDialog()) {
			dismissDialog(DIALOG_ID_TRAINING_ANSWER);
		}
	}

	@Override
	public void onClickJudge(View v) {

		// 解答ダイアログ表示中は判定しない.
		if (!isShowingAnswerDialog()) {
			judgeAnswer();
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_pattern_normal;
	}

	@Override
	protected void onResume() {
		super.onResume();
		ImageView titleImage = (ImageView) findViewById(R.id.image_pencil);
		TextView titleTxt = (TextView) findViewById(R.id.pencil_text);

		// Japanese shows a title image. Other languages show localized text with the icon at its
		// left instead.
		if (isSelectedJapanese()) {
			//日本語
			titleImage.setImageResource(R.drawable.img_training_reibunwo);
			titleImage.setVisibility(View.VISIBLE);
			titleTxt.setText("");
			titleTxt.setVisibility(View.GONE);
		} else {
			//その他
			titleImage.setVisibility(View.GONE);
			titleTxt.setText(getLocalizedResourceString("81"));
			titleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_reibunwo_icon, 0, 0, 0);
			titleTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * タップ時の処理
	 * @param r リセットする場合true、元に戻す場合false
	 */
	@Override
	public void reset(boolean r) {
		if (r) {
			this.resetChoiceAndAnswerState();
		} else {
			// 元に戻す.
			this.revert();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.v("test", "onDestroy");
		// Drops the references to views, the training row and the model so nothing is held after
		// the screen ends.
		chosenViews.clear();
		choiceViewInitialLocations.clear();
		selectedAnswerView = null;
		lessonTrainings = null;
		model = null;

		// bitmap解放....
		ImageView imgView = (ImageView) findViewById(R.id.image_training_question);
		imgView.setImageDrawable(null);

		// Each choice WebView is destroyed here and must not be used afterwards.
		for (WebView view : getAllChoiceWebViews()) {
			view.setBackgroundDrawable(null);
			view.destroy();
		}

		// Same release as in playSound, for a sound still loaded when the screen ends.
		if (playerLocal != null) {
			if (playerLocal.isPlaying()) {
				playerLocal.stop();
			}
			playerLocal.release();
			playerLocal = null;
		}
//gc実行
		System.gc();
	}

	private final class SetupChoiceViewInitialLocationListener implements ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			// The listener stays registered and runs on every layout pass, but
			// setupChoiceViewInitialLocations records the bounds only on the first one.
			setupChoiceViewInitialLocations();
		}
	}

	private final class DisableLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			// Returning true consumes the long press.
			return true;
		}
	}

	private final class DispatchParentClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Touches on the WebView are consumed, and only the finger-up event is forwarded as a
			// click on the enclosing choice layout, so ChoiceClickListener fires once per tap.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				ViewParent parent = v.getParent();
				if (parent instanceof ViewGroup) {
					ViewGroup parentGroup = (ViewGroup) parent;
					parentGroup.performClick();
				}
			}

			return true;
		}

	}

	private class AnswerTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// The parent is the answer layout tagged with its answer number; it becomes the slot
			// the next tapped choice is placed into.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// The selection persists across choice taps. While this slot is filled, any other
				// choice tapped is ignored until the placed one is tapped away or the state is
				// reset.
				selectedAnswerView = (View) v.getParent();
			}

			// Returning false leaves the event to the image's default handling.
			return false;
		}
	}

	private class ChoiceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Taps that arrive during a choice's move animation are dropped.
			if (v.getAnimation() != null) {
				LogUtil.d("ignore onClick");
				return;
			}

			selectChoice(v);
		}

		/**
		 * 押された選択肢に対し、
		 * 1.すでに配置されている場合は、初期配置に戻す。
		 * 2.配置されていない場合は、現在選択されている答えがすでに埋まっているかどうか調べる。
		 * 3.現在選択されているが埋まっていない場合は、その答えに対して選択肢を配置する。
		 */
		private void selectChoice(View choice) {

			if (selectedAnswerView == null) {
				// 答えがまだ選択されていないので何もしない
				return;
			}

			int choiceViewOnAnswerNo = getChosenViewAnswerNo(choice);

			// A placed choice goes back home even when a different slot is selected. For example,
			// a choice on slot 1 tapped while slot 2 is selected returns, and slot 1 becomes free.
			if (choiceViewOnAnswerNo > 0) {
				moveChoiceToInitialLocation(choice);
				chosenViews.remove(choiceViewOnAnswerNo);
			} else {
				// The tag is the Integer set in onCreate, so unboxing it requires one of the
				// tagged answer layouts.
				int selectedAnswerNo = (Integer) selectedAnswerView.getTag();

				if (chosenViews.get(selectedAnswerNo) == null) {
					moveChoiceToCurrentAnswer(choice);
					chosenViews.put(selectedAnswerNo, choice);
				}
			}
		}
	}

	/** 
	 * ローカルファイル再生完了時リスナ.
	 */
	private final class SoundCompletionLocalListener implements MediaPlayer.OnCompletionListener {

		@Override
		public void onCompletion(MediaPlayer mp) {
			// When the sound ends, the replay button is enabled again after its click disabled it,
			// and it is shown for the first time after the first playback.
			LinearLayout playLinearLayout = (LinearLayout) findViewById(R.id.playLinearLayout);
			playLinearLayout.setVisibility(View.GONE);
			final ImageButtonPlus playImageView = (ImageButtonPlus) findViewById(R.id.playImageView);
			playImageView.setEnabled(true);

			final ImageButtonPlus replayImageView = (ImageButtonPlus) findViewById(R.id.replayImageView);
			replayImageView.setVisibility(View.VISIBLE);
			replayImageView.setEnabled(true);
		}
	}

	/** 
	 * ローカルファイル再生準備完了時リスナ. 
	 * */
	protected class SetLocalPreparedListener implements MediaPlayer.OnPreparedListener {
		@Override
		public void onPrepared(MediaPlayer mp) {
			playerLocal.start();
		}
	}
}
