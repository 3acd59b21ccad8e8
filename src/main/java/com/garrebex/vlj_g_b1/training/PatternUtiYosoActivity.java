/*
 * Runs a drag-and-drop exercise in which the learner fills a three-by-three answer grid (three
 * columns of three cells) from up to nine draggable choices. onCreate loads one TrainingUtiYoso
 * record through TrainingDatabaseHelper and wraps it in a PatternUtiYosoModel. It then tags each
 * grid cell with its column and row, builds HTML for the choices, placeholders and prefilled
 * example cells, and wires the optional question audio. UpdateAnswerStateListener records a
 * dropped choice's id as a tag on the target cell and highlights the cell under a drag. Judging
 * reads those tags row by row into a grid of ids, asks the model, broadcasts move_control and
 * stores the outcome; undo and reset clear the tags and restore the example cells.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_g_b1.QuestionSelectionListActivity;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYoso;
import com.garrebex.vlj_g_b1.training.database.TrainingUtiYosoChoice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls methods it does not define here, such as getTrainingId, initialize, firstView, revert,
 * innerCorrect, innerNotCorrect, storeTrainingMemorization and the answer-dialog checks. This
 * class supplies the content layout and the grid-specific setup and judging.
 */
public class PatternUtiYosoActivity extends BasePatternActivity {

	/**
	 * Base URL for HTML built from the asset template, so relative references inside that HTML
	 * resolve against the app's assets folder.
	 */
	private static final String ASSETS_URL_PREFIX = "file:///android_asset/";
	/** Debug flag */
	private static final boolean isCheck = false;

	/** Ratio of Ruby text to be drawn. */
	private static final float RATIO_RUBY = 0.75f;

	/** The map of choice layout params. */
	private Map<View, ViewGroup.LayoutParams> choiceViewInitialLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();

	/**
	 * Screen density from the display metrics; the phone-size width branches multiply
	 * per-character widths by it to get pixels.
	 */
	private float density;

	/** The model of this training. */
	private PatternUtiYosoModel model;

	/** Introduction or lesson trainings. */
	private TrainingUtiYoso lessonTrainings;

	/**
	 * The single player for question audio; playSound replaces it on every call and onDestroy
	 * releases it.
	 */
	private MediaPlayer playerLocal;

	/**
	 * Cell images for drag highlighting. Key 0 is the normal image, restored when a drag leaves a
	 * cell; key 1 is the highlighted image, shown while a choice hovers over the cell.
	 */
	private Map<Integer, Bitmap> utiyosoBitmaps = new HashMap<Integer, Bitmap>();

	/**
	 * Setup order matters: the record must be loaded before any view content is built, and cells
	 * are tagged and choice listeners attached before setTrainingContents fills them. If no record
	 * matches the training id, the activity finishes at once, and the finally block still closes
	 * the database helper.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		density = getResources().getDisplayMetrics().density;

		Intent intent = getIntent();
		// Holds -1 when the launching intent carries no category id; onClickBack uses that value
		// to decide which list screen receives the cancel result.
		mCategoryId = intent.getLongExtra("category_id", -1);

		// Both bitmaps are decoded once here, so the drag listener can swap cell images without
		// decoding on every hover.
		utiyosoBitmaps.put(0, BitmapFactory.decodeResource(getResources(), R.drawable.img_training_utiyoso_innner_normal));
		utiyosoBitmaps.put(1, BitmapFactory.decodeResource(getResources(), R.drawable.img_training_utiyoso_innner_high));

		TrainingDatabaseHelper dbHelper = null;
		try {

			dbHelper = new TrainingDatabaseHelper(getApplicationContext());
			TrainingUtiYoso training = dbHelper.findTrainingUtiyosoByTrainingId(super.getTrainingId());

			if (training == null) {
				LogUtil.w("training not found.");
				finish();
				return;
			}

			lessonTrainings = training;

			// モデルを生成
			model = new PatternUtiYosoModel(training);

			// 列位置、ドロップエリアのタグを付け替え
			Map<Integer, View[]> answerViewsByColumn = getAllAnswerViewsByColumn();
			// Column numbers 1, 2 and 3 stand for left, center and right. They match the keys of
			// getAllAnswerViewsByColumn and the choice positions used for example cells.
			View[] leftAnswers = answerViewsByColumn.get(Integer.valueOf(1));
			setAnswerTag(leftAnswers, 1);

			View[] centerViews = answerViewsByColumn.get(Integer.valueOf(2));
			setAnswerTag(centerViews, 2);

			View[] rightViews = answerViewsByColumn.get(Integer.valueOf(3));
			setAnswerTag(rightViews, 3);

			// ドロップ可能な領域を登録.
			View[] answerViews = getAllAnswerViews();

			ChoiceTextView[] choiceViews = getAllChoiceViews();
			// Every choice view gets all nine cells as drop targets and its own listener instance,
			// so each listener tracks its own highlighted cell.
			for (ChoiceTextView choice : choiceViews) {
				choice.setAllAnswerView(answerViews);
				choice.setOnChoiceDropListener(new UpdateAnswerStateListener(this));
				choiceViewInitialLayoutParams.put(choice, choice.getLayoutParams());
			}
			View touchLayout = findViewById(R.id.touchLayout);
			touchLayout.setOnTouchListener(new View.OnTouchListener() {

				// Revert runs only while the incorrect-result frame is visible. Returning false
				// leaves the touch unconsumed, so the tap still reaches other handlers.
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

			// Same tap-to-revert rule as the touch layout, applied to taps that land on the answer
			// background.
			View incorrectLayout = findViewById(R.id.image_training_answer_background);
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

			// 以下セット

			setTrainingContents();

			// ヘッダーをセット.
			setHeader(training.getTrainingName(), true, true, false, 0);

			// 正解イメージと音声を表示
			super.initialize(training.getAnswerImageFile(), training.getAnswerImageVoice(), training.getLessonId());

			// In promotion mode both the play and replay controls are hidden. Otherwise they
			// appear only if the record names a question sound; with no sound, the replay area is
			// INVISIBLE rather than GONE, so it keeps its space.
			final LinearLayout playLinearLayout = (LinearLayout) findViewById(R.id.playLinearLayout);
			final LinearLayout replayLinearLayout = (LinearLayout) findViewById(R.id.replayLinearLayout);

			if (!TopActivity.sIsPromotion) {

				// 音声ファイル名情報有無判断
				if ((!TextUtils.isEmpty(lessonTrainings.getQuestionSounds()))) {

					playLinearLayout.setVisibility(View.VISIBLE);
					replayLinearLayout.setVisibility(View.VISIBLE);

					// 再生ボタンタップ　.
					final ImageButtonPlus replayImageView = (ImageButtonPlus) findViewById(R.id.replayImageView);
					// Replay starts hidden; the completion listener reveals it after the first
					// playback.
					replayImageView.setVisibility(View.INVISIBLE);
					replayImageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The button is disabled while the sound plays, and only the
							// completion listener enables it again. If the file fails to load, no
							// completion arrives and it stays disabled.
							replayImageView.setEnabled(false);
							// 音声ファイル再生.
							playSound(lessonTrainings.getQuestionSounds());
						}
					});

					// 再生ボタンタップ　.
					final ImageButtonPlus playImageView = (ImageButtonPlus) findViewById(R.id.playImageView);
					playImageView.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The play control is used once: after the first tap its layout is
							// gone and replay takes over.
							playLinearLayout.setVisibility(View.GONE);
							// 音声ファイル再生.
							playSound(lessonTrainings.getQuestionSounds());
						}
					});

				} else {

					playLinearLayout.setVisibility(View.GONE);
					replayLinearLayout.setVisibility(View.INVISIBLE);
				}
			} else {
				playLinearLayout.setVisibility(View.GONE);
				replayLinearLayout.setVisibility(View.GONE);
			}
		} finally {
			// Also reached on the early-finish path, so the helper is closed whether or not the
			// record was found.
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

	}

	/**
	 * Writes RESULT_CANCELED both to this activity's result and to a static result field of a list
	 * screen. That screen is the training list when no category id came in (-1) and the question
	 * selection list otherwise.
	 */
	@Override
	public void onClickBack(View v) {

		setResult(RESULT_CANCELED);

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

		// A new player is created on each call. The previous player is released first.
		if (playerLocal != null) {
			playerLocal.release();
		}
		playerLocal = new MediaPlayer();
		playerLocal.setAudioStreamType(AudioManager.STREAM_MUSIC);
		playerLocal.setOnPreparedListener(new SetLocalPreparedListener());
		playerLocal.setOnCompletionListener(new SoundCompletionLocalListener());

		FileInputStream input = null;

		// A null name skips loading; the fresh player is left unprepared and no completion
		// callback follows.
		if (aTarget == null) {
			LogUtil.w("voice filename is null.");
		} else {
			try {

				// Sound files are read from a sounds folder under the app's private files
				// directory; for example, a name a.mp3 resolves to filesDir/sounds/a.mp3.
				File file = new File(getFilesDir(), "sounds/" + aTarget);
				input = new FileInputStream(file.getAbsolutePath());
				FileDescriptor fd = input.getFD();

				// prepare() is synchronous, so start() can follow directly. A missing file
				// surfaces as an IOException from the stream and is logged, not thrown.
				playerLocal.setDataSource(fd);
				playerLocal.prepare();
				playerLocal.start();

				LogUtil.v("voice filename = " + aTarget);

			} catch (IllegalArgumentException e) {
				LogUtil.e("failed load voice file. file = " + aTarget, e);
			} catch (IllegalStateException e) {
				LogUtil.e("failed load voice file. file = " + aTarget, e);
			} catch (IOException e) {
				LogUtil.e("failed load voice file. file = " + aTarget, e);
			} finally {

				// The stream is closed on every path, including after a failed prepare.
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
	 * 各ドラッグ可能部品、エリアをセットする.
	 */
	private void setTrainingContents() {

		// 解答欄カラムヘッダー
		setupAnswerColumnHeader();

		// 選択肢をセットアップ.
		setupChoiceViews();

		// 解答例をセットアップ.
		setupAnswerExampleViews();

		// 再描画
		resetChoiceAndAnswerState();

		// 選択肢をセットアップ.
		setupChoiceViews();

	}

	/**
	 * ドロップ可能なview にタグをつける.
	 * 
	 * @param answerViews ドロップ可能なview 配列
	 * @param column 列
	 */
	private void setAnswerTag(View[] answerViews, int column) {

		// Rows are numbered from 1 by array position; for example, the third view of column 2 gets
		// column 2, row 3.
		for (int idx = 0; idx < answerViews.length; idx++) {

			View view = answerViews[idx];
			view.setTag(R.id.tag_training_utiyoso_column, column);
			view.setTag(R.id.tag_training_utiyoso_row, idx + 1);
		}
	}

	/**
	 * 解答欄カラムヘッダーをセットアップ .
	 */
	private void setupAnswerColumnHeader() {

		// 解答欄カラムヘッダー
		ImageView imageView;
		// Each header image name comes from the record. Its ".png" is removed with a
		// regular-expression replace, and the rest is looked up by name as a drawable in this
		// package, so hdr.png becomes drawable hdr.
		imageView = (ImageView) findViewById(R.id.text_training_utiyoso_answer_left);
		imageView.setImageResource(getResources().getIdentifier(
				lessonTrainings.getLeftName().replaceAll(".png", ""), "drawable", getPackageName()));

		imageView = (ImageView) findViewById(R.id.text_training_utiyoso_answer_center);
		imageView.setImageResource(getResources().getIdentifier(
				lessonTrainings.getCenterName().replaceAll(".png", ""), "drawable", getPackageName()));

		imageView = (ImageView) findViewById(R.id.text_training_utiyoso_answer_right);
		imageView.setImageResource(getResources().getIdentifier(
				lessonTrainings.getRightName().replaceAll(".png", ""), "drawable", getPackageName()));
	}

	/**
	 * 解答例をセットアップ .
	 */
	private void setupAnswerExampleViews() {

		// WebView の非表示化
		Map<Integer, WebView[]> exampleViewsByColumn = getAllAnswerExampleViewsByColumn();
		// All nine example views are hidden first, so only cells that receive an example choice
		// below end up visible, and a rerun clears examples from earlier runs.
		for (View[] textViews : exampleViewsByColumn.values()) {
			for (View textView : textViews) {
				textView.setVisibility(View.INVISIBLE);
			}
		}

		// ** 解答例の選択肢を読み込む.
		Map<Integer /*column*/, View[]> answerViewsByColumn = getAllAnswerViewsByColumn();
		// Example choices are fixed cell content. Their ids are tagged onto cells just like
		// dropped choices, so judging treats them as part of the answer.
		TrainingUtiYosoChoice[] exampleChoices = filterExampleTrainingUtiyosoChoices(lessonTrainings);

		// Img_Utiyosoの画像の幅を取得.
		int width = BitmapFactory.decodeResource(getResources(), R.drawable.img_training_utiyoso_innner).getWidth();

		// The HTML width derives from the inner cell image width. When the boolean resource read
		// here is true (the tablet branch) it is two thirds of that width with 20px text,
		// otherwise three quarters with 11px text. For example, a 120-pixel image gives 80 or 90.
		boolean isNexus7 = getResources().getBoolean(R.bool.is_nexus7);
		// ** 端末ごとに幅と文字サイズを決める.
		String fontsize = "11px";
		if (isNexus7) {
			width = width * 2 / 3;
			fontsize = "20px";
		} else {
			width = width * 3 / 4;
		}
		for (TrainingUtiYosoChoice choice : exampleChoices) {
			// * 列と行に対応する解答例WebViewを表示.
			WebView answerWebView = exampleViewsByColumn.get(Integer.valueOf(choice.getPosition()))[choice.getGroupNumber() - 1];
			// Position selects the column (1 to 3) and group number selects the row (1 to 3,
			// turned into index 0 to 2). Values outside those ranges find no column array or run
			// past its three entries.
			answerWebView.setVisibility(View.VISIBLE);

			// テキスト幅制御処理 start
			String word = choice.getWord();

			if (word.contains("<ruby>")) {
				//ルビタグ削除補助文字列
				String cmpRuby = word.replaceAll("<ruby>", "");
				cmpRuby = cmpRuby.replaceAll("</ruby>", "");

				//ルビ付き文字列削除補助文字列
				String clmpstr = cmpRuby.substring(cmpRuby.indexOf("<rt>"), cmpRuby.indexOf("</rt>") + "</rt>".length());

				//ルビ付き文字列削除処理
				while (!(TextUtils.isEmpty(clmpstr))) {

					cmpRuby = cmpRuby.replaceAll(clmpstr, "");
					if (cmpRuby.contains("<rt>")) {
						clmpstr = cmpRuby.substring(cmpRuby.indexOf("<rt>"), cmpRuby.indexOf("</rt>") + "</rt>".length());
					} else {
						break;
					}
				}
			}
			// テキスト幅制御処理 end

			// --- ここからテキスト縦方向中央揃え処理 ---
			StringBuffer bf = new StringBuffer();
			// Wraps the word in a table-cell div of the computed width so the text is centered
			// both ways. The word is inserted as raw HTML, so ruby markup renders.
			bf.append("<div style=\"display:table-cell;height:auto;width:").append(width).append(
					"px;text-align:center;vertical-align:middle;\"><span style=\"font-size:").append(fontsize).append(";color:#000000;\">");
			bf.append(choice.getWord()).append("</span></div>");

			// Below API level 11 the content comes from the asset template instead, and the
			// setLayerType call, which needs level 11, is not made.
			if (Build.VERSION.SDK_INT < 11) {

				String str = createChoiceHtml(choice.getWord());
				String mimetype = "text/html";
				String encode = "UTF-8";

				answerWebView.loadDataWithBaseURL(ASSETS_URL_PREFIX, str, mimetype, encode, null);
				answerWebView.setBackgroundColor(0);
				answerWebView.setVerticalScrollbarOverlay(true);
				answerWebView.setVerticalScrollBarEnabled(false);

				answerWebView.setHorizontalScrollbarOverlay(true);
				answerWebView.setHorizontalScrollBarEnabled(false);

			} else {
				String mimetype = "text/html";
				String encode = "UTF-8";

				answerWebView.loadDataWithBaseURL(null, bf.toString(), mimetype, encode,
						null);
				// Uses software layer rendering for the example view; background color 0 is fully
				// transparent, so the cell image shows through.
				answerWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				answerWebView.setBackgroundColor(0);
				answerWebView.setVerticalScrollbarOverlay(true);
				answerWebView.setVerticalScrollBarEnabled(false);

				answerWebView.setHorizontalScrollbarOverlay(true);
				answerWebView.setHorizontalScrollBarEnabled(false);
			}
			// 幅変換処理
			choiceViewWidthChange(answerWebView, width);

			// 解答欄に選択肢IDをセット
			View answerView = answerViewsByColumn.get(Integer.valueOf(choice.getPosition()))[choice.getGroupNumber() - 1];
			// Tags the grid cell, not the WebView, with the example's choice id.
			// resetChoiceAndAnswerState clears all cell tags and then calls this method again to
			// restore these.
			answerView.setTag(R.id.tag_training_common_answer_choice_id, Integer.valueOf(choice.getId()));
		}
	}

	/**
	 * 選択肢セットアップ.
	 * 
	 */
	private void setupChoiceViews() {

		// * 選択肢を表示.
		// * さらにそれに対応する選択肢の字数によるView幅処理、
		// ** 選択項目を読み込む.
		List<Integer> choiceIndexs = new ArrayList<Integer>();
		// Collects the indexes of every non-example choice in record order. The n-th one fills
		// choice view n and placeholder n, so at most nine such choices fit the nine slots.
		for (int i = 0; i < lessonTrainings.getChoices().length; i++) {
			if (lessonTrainings.getChoices()[i].getType() != TrainingUtiYosoChoice.TYPE_EXAMPLE) {
				choiceIndexs.add(i);
			}
		}

		// Slots that receive no choice stay invisible.
		invisibleAllChoiceViews();

		ChoiceTextView[] choiceViews = getAllChoiceViews();
		WebView[] choicePlaceholderViews = getAllChoicePlaceholderViews();
		for (int idx = 0; idx < choiceIndexs.size(); idx++) {

			int choiceIndex = choiceIndexs.get(idx);

			// 選択肢情報取得.
			TrainingUtiYosoChoice choice = lessonTrainings.getChoices()[choiceIndex];

			ChoiceTextView choiceView = choiceViews[idx];
			// * おのおのの選択項目に関連するIDをセットする
			choiceView.setChoiceId(choice.getId());

			choiceView.setVisibility(View.VISIBLE);

			// ---------------------------------------------
			// テキスト幅制御処理 start

			int width;

			// テキストの縦方向を中央揃えにする
			boolean isNexus7 = getResources().getBoolean(R.bool.is_nexus7);
			// Two width estimates follow: the first sets the width inside the HTML div, the second
			// sets the view's layout width. cellWidth feeds only the second, tablet branch.
			int cellWidth = 0;
			String fontsize = "11px";
			if (isNexus7) {
				// タブレット用
				cellWidth = 3;
				// Tablet div width is 54 per character of the raw word, tags included, and ruby
				// adds 27. Ruby counts only when <rt> appears after index 0 and some </rt>
				// follows. Without ruby, a word over five characters gets 36 per character plus
				// 18, capped at a quarter of getWidth(). For example, 4 characters give 216, and 8
				// characters give 306, or getWidth()/4 if 288 exceeds it.
				width = 54 * choice.getWord().length();
				// ルビありのテキスト計算
				if (choice.getWord().indexOf("<rt>") > 0 && choice.getWord().lastIndexOf("</rt>") > 0) {
					width += 27;
				} else {
					if (choice.getWord().length() > 5) {
						width = 36 * choice.getWord().length();
						if (this.getWidth() / 4 < width) {
							width = this.getWidth() / 4;
						} else {
							width += 18;
						}
					}
				}
				fontsize = "20px";
			} else {
				// スマートフォン用
				width = (int) (density * 30 * choice.getWord().length());
				// ルビありのテキスト計算
				if (choice.getWord().indexOf("<rt>") > 0 && choice.getWord().lastIndexOf("</rt>") > 0) {
					// Phone div width is 30 density-scaled units per character, plus 9 units when
					// ruby is present. For example, density 2 and 4 characters give 240, or 258
					// with ruby.
					width = (int) (width + 9.0F * density);
				} else {
					if (choice.getWord().length() > 5) {
						// Over five characters without ruby, the width is 20 units per character
						// plus 6, capped at getWidth()/4. Density 2 and 8 characters give 320,
						// then 332 unless the cap is smaller.
						width = (int) (density * 20 * choice.getWord().length());
						if (this.getWidth() / 4 < width) {
							width = this.getWidth() / 4;
						} else {
							width = (int) (width + 6.0F * density);
						}
					}
				}
			}
			// テキスト幅制御処理 end
			StringBuffer bf = new StringBuffer();
			bf.append("<div style=\"display:table-cell;height:auto;width:").append(width).append(
					"px;text-align:center;vertical-align:middle;\"><span style=\"font-size:").append(fontsize).append(";color:#000000;\">");
			bf.append(choice.getWord()).append("</span></div>");

			// Same API split as the example views: template HTML before level 11, and an inline
			// div with software rendering from 11 on.
			if (Build.VERSION.SDK_INT < 11) {

				String str = createChoiceHtml(choice.getWord());
				String mimetype = "text/html";
				String encode = "UTF-8";

				choiceView.loadDataWithBaseURL(ASSETS_URL_PREFIX, str, mimetype, encode, null);
				choiceView.setBackgroundColor(0);
				choiceView.setVerticalScrollbarOverlay(true);
				choiceView.setVerticalScrollBarEnabled(false);

				choiceView.setHorizontalScrollbarOverlay(true);
				choiceView.setHorizontalScrollBarEnabled(false);
			} else {

				String mimetype = "text/html";
				String encode = "UTF-8";
				choiceView.loadDataWithBaseURL(null, bf.toString(), mimetype, encode,
						null);
				choiceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				choiceView.setBackgroundColor(0);
				choiceView.setVerticalScrollbarOverlay(true);
				choiceView.setVerticalScrollBarEnabled(false);

				choiceView.setHorizontalScrollbarOverlay(true);
				choiceView.setHorizontalScrollBarEnabled(false);
			}
			// The placeholder always gets the inline div HTML, whatever the API level, and sits at
			// the same slot index as its choice view.
			WebView choicePlaceholderView = choicePlaceholderViews[idx];
			String mimetype = "text/html";
			String encode = "UTF-8";
			choicePlaceholderView.loadDataWithBaseURL("file:///android_asset/", bf.toString(), mimetype, encode,
					null);

			// 横幅処理
			String tmp = choice.getWord();
			// tmp is the word with ASCII digits and letters removed. Word length minus tmp length
			// therefore counts those characters, including the letters of tag names such as ruby
			// and rt.
			tmp = tmp.replaceAll("[0-9]", "");
			tmp = tmp.replaceAll("[a-z]", "");
			tmp = tmp.replaceAll("[A-Z]", "");

			//テキストの字数によってwebViewの横幅を変化
			if (isNexus7) {
				// テキスト字数に合わせて横幅を設定
				int width_length = choice.getWord().length();
				// ルビありのテキスト計算
				if (choice.getWord().indexOf("<rt>") > 0 && choice.getWord().lastIndexOf("</rt>") > 0) {
					// The ruby text runs from the first <rt> to the last </rt>, with <rt> markers
					// removed. Its length times 0.75, truncated, is raised to the full word length
					// when smaller.
					String wordnow = choice.getWord().substring(choice.getWord().indexOf("<rt>"), choice.getWord().lastIndexOf("</rt>"));
					wordnow = wordnow.replace("<rt>", "");
					int lenx_rt = (int) (wordnow.length() * RATIO_RUBY);
					if (lenx_rt < choice.getWord().length()) {
						lenx_rt = choice.getWord().length();
						width_length = lenx_rt;
					} else {
						width_length = lenx_rt;
					}
					// For <ruby>漢<rt>かん</rt></ruby>, which is 25 characters long, the ruby text かん
					// gives 1, which is raised to 25. The width is then 25 × 10 × 3 + 50 = 800
					// before the cap.
					width_length = width_length * 10 * cellWidth + 50;
				} else {
					// Without ruby the tablet width is 48 per character plus 50; for example, 4
					// characters give 242.
					width_length = cellWidth * 16 * width_length + 50;
				}
				// The tablet layout width is capped at a third of getWidth() and applied to both
				// the choice and its placeholder.
				if (this.getWidth() / 3 < width_length) {
					width_length = this.getWidth() / 3;
				}
				choiceViewWidthChange(choiceView, width_length);
				choiceViewWidthChange(choicePlaceholderView, width_length);
			} else {
				int width_length = choice.getWord().length();
				// ルビありのテキスト計算
				if (choice.getWord().indexOf("<rt>") > 0 && choice.getWord().lastIndexOf("</rt>") > 0) {
					String wordnow = choice.getWord().substring(choice.getWord().indexOf("<rt>"), choice.getWord().lastIndexOf("</rt>"));
					wordnow = wordnow.replace("<rt>", "");
					int lenx_rt = (int) (wordnow.length() * RATIO_RUBY);
					if (lenx_rt < choice.getWord().length()) {
						lenx_rt = choice.getWord().length();
						width_length = lenx_rt;
					} else {
						width_length = lenx_rt;
					}
					// The density factor is truncated to an int before multiplying. With density
					// 1.5 the factors become 7 and 5; with density 2 they become 10 and 7. The
					// 25-character ruby word above holds 12 ASCII letters in its tags, so it takes
					// the 3.5 branch: 7 × 25 = 175 at density 2.
					if ((width_length - tmp.length()) < 2) {
						//英数字が少ない場合
						choiceViewWidthChange(choiceView, (int) (density * 5) * width_length);
						choiceViewWidthChange(choicePlaceholderView, (int) (density * 5) * width_length);
					} else {
						//英数字が2文字以上の場合
						choiceViewWidthChange(choiceView, (int) (density * 3.5) * width_length);
						choiceViewWidthChange(choicePlaceholderView, (int) (density * 3.5) * width_length);
					}
				} else {
					//ルビなし
					width_length = (int) (density * 20) * width_length + 50;
					// Phone without ruby: truncated density × 20 per character plus 50, capped at
					// a quarter of getWidth(). Density 2 and 4 characters give 210.
					if (this.getWidth() / 4 < width_length) {
						width_length = this.getWidth() / 4;
					}
					choiceViewWidthChange(choiceView, width_length);
					choiceViewWidthChange(choicePlaceholderView, width_length);
				}
			}
		}
	}

	/**
	 * 横幅変更処理
	 * @param choiceview 対象のWebView
	 * @param setIncrement 設定する横幅
	 */
	private void choiceViewWidthChange(WebView choiceview, int setIncrement) {

		// 横幅処理
		ViewGroup.LayoutParams params = choiceview.getLayoutParams();
		// Writes the width into the view's current LayoutParams object in place. No new params
		// object is set, so the size takes effect on the next layout pass, and the view must
		// already have layout params.
		params.width = setIncrement;

		choiceview.refreshDrawableState();
	}

	/**
	 * 選択肢用のhtmlを作成します。
	 * 
	 * @return 選択肢用のhtml文字列
	 */
	private String createChoiceHtml(String choice) {

		BufferedReader rd = null;
		try {
			// Builds HTML from the asset file choice_template.html. A line exactly equal to
			// __CHOICE_TEXT__ is replaced by the choice text and every other line is copied. Lines
			// are joined with no separators because readLine drops line endings.
			InputStream is = getAssets().open("choice_template.html");
			rd = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();

			String line;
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
			// On a read failure the caller gets an empty string and loads an empty page.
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

	/**
	 * すべてのドロップ先となる要素を取得します。<br>
	 * 
	 * @return すべての解答欄に相当する要素
	 */
	private View[] getAllAnswerViews() {

		// Returns the cells in column-major order: the three left cells, then center, then right.
		// Choice views receive this array as their drop targets.
		View answerLeft1 = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		View answerLeft2 = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		View answerLeft3 = findViewById(R.id.layout_training_utiyoso_answer_left_3);

		View answerCenter1 = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		View answerCenter2 = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		View answerCenter3 = findViewById(R.id.layout_training_utiyoso_answer_center_3);

		View answerRight1 = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		View answerRight2 = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		View answerRight3 = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		return new View[] {
				answerLeft1, answerLeft2, answerLeft3,
				answerCenter1, answerCenter2, answerCenter3,
				answerRight1, answerRight2, answerRight3
		};
	}

	/**
	 * すべてのドロップ先となる要素を列位置に応じて取得します。<br>
	 * 
	 * @return すべての解答欄に相当する要素
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer /*column*/, View[]> getAllAnswerViewsByColumn() {

		View answerLeft1 = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		View answerLeft2 = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		View answerLeft3 = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		View[] answerLeftAll = new View[] {
				answerLeft1, answerLeft2, answerLeft3 };

		View answerCenter1 = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		View answerCenter2 = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		View answerCenter3 = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		View[] answerCenterAll = new View[] {
				answerCenter1, answerCenter2, answerCenter3
		};

		View answerRight1 = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		View answerRight2 = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		View answerRight3 = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		View[] answerRightAll = new View[] {
				answerRight1, answerRight2, answerRight3
		};
		
		// Keys 1 to 3 are the column numbers used by setAnswerTag and by choice positions; each
		// value lists rows 1 to 3 from top to bottom.
		Map<Integer, View[]> answerViewsByColumn = new HashMap<Integer, View[]>();
		answerViewsByColumn.put(Integer.valueOf(1), answerLeftAll);
		answerViewsByColumn.put(Integer.valueOf(2), answerCenterAll);
		answerViewsByColumn.put(Integer.valueOf(3), answerRightAll);

		return answerViewsByColumn;
	}

	/**
	 * 列位置に応じた解答例WebViewを取得します。
	 * @return 列番号ごとの解答例WebView
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Integer /*column*/, WebView[]> getAllAnswerExampleViewsByColumn() {

		// Uses the same column keys and row order as the answer cells, so [column][group - 1] in
		// both maps addresses the same grid position.
		WebView answerLeft1 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_left_1));
		WebView answerLeft2 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_left_2));
		WebView answerLeft3 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_left_3));
		WebView[] answerLeftAll = new WebView[] {
				answerLeft1, answerLeft2, answerLeft3 };

		WebView answerCenter1 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_center_1));
		WebView answerCenter2 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_center_2));
		WebView answerCenter3 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_center_3));
		WebView[] answerCenterAll = new WebView[] {
				answerCenter1, answerCenter2, answerCenter3
		};

		WebView answerRight1 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_right_1));
		WebView answerRight2 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_right_2));
		WebView answerRight3 = ((WebView) findViewById(R.id.text_training_utiyoso_answer_example_right_3));
		WebView[] answerRightAll = new WebView[] {
				answerRight1, answerRight2, answerRight3
		};

		Map<Integer, WebView[]> answerViewsByColumn = new HashMap<Integer, WebView[]>();
		answerViewsByColumn.put(Integer.valueOf(1), answerLeftAll);
		answerViewsByColumn.put(Integer.valueOf(2), answerCenterAll);
		answerViewsByColumn.put(Integer.valueOf(3), answerRightAll);

		return answerViewsByColumn;
	}
	/**
	 * すべてのドロップ先を行位置に応じて取得します。<br>
	 * 
	 * @return すべての解答欄に相当する要素
	 */
	private View[][] getAllAnswerViewsByRow() {

		// Builds a row-major grid with each row ordered left, center, right; judgeAnswer reads the
		// cells in exactly this order.
		View answerLeft1 = findViewById(R.id.layout_training_utiyoso_answer_left_1);
		View answerCenter1 = findViewById(R.id.layout_training_utiyoso_answer_center_1);
		View answerRight1 = findViewById(R.id.layout_training_utiyoso_answer_right_1);
		View[] answerRowAll1 = new View[] {
				answerLeft1, answerCenter1, answerRight1
		};

		View answerLeft2 = findViewById(R.id.layout_training_utiyoso_answer_left_2);
		View answerCenter2 = findViewById(R.id.layout_training_utiyoso_answer_center_2);
		View answerRight2 = findViewById(R.id.layout_training_utiyoso_answer_right_2);
		View[] answerRowAll2 = new View[] {
				answerLeft2, answerCenter2, answerRight2
		};

		View answerLeft3 = findViewById(R.id.layout_training_utiyoso_answer_left_3);
		View answerCenter3 = findViewById(R.id.layout_training_utiyoso_answer_center_3);
		View answerRight3 = findViewById(R.id.layout_training_utiyoso_answer_right_3);
		View[] answerRowAll3 = new View[] {
				answerLeft3, answerCenter3, answerRight3
		};

		return new View[][]{
				answerRowAll1, answerRowAll2, answerRowAll3
		};
	}

	/**
	 * すべての選択肢を取得します。
	 * 
	 * @return すべての選択肢
	 */
	private ChoiceTextView[] getAllChoiceViews() {

		// Choice slots 1 to 9 are returned in fixed order; setupChoiceViews maps the n-th
		// non-example choice to index n.
		ChoiceTextView choice1 = (ChoiceTextView) findViewById(R.id.text_choice_1);
		ChoiceTextView choice2 = (ChoiceTextView) findViewById(R.id.text_choice_2);
		ChoiceTextView choice3 = (ChoiceTextView) findViewById(R.id.text_choice_3);
		ChoiceTextView choice4 = (ChoiceTextView) findViewById(R.id.text_choice_4);
		ChoiceTextView choice5 = (ChoiceTextView) findViewById(R.id.text_choice_5);
		ChoiceTextView choice6 = (ChoiceTextView) findViewById(R.id.text_choice_6);
		ChoiceTextView choice7 = (ChoiceTextView) findViewById(R.id.text_choice_7);
		ChoiceTextView choice8 = (ChoiceTextView) findViewById(R.id.text_choice_8);
		ChoiceTextView choice9 = (ChoiceTextView) findViewById(R.id.text_choice_9);

		return new ChoiceTextView[] {
				choice1, choice2, choice3,
				choice4, choice5, choice6,
				choice7, choice8, choice9
		};
	}

	/**
	 * すべての選択肢を取得します。placeholder
	 * 
	 * @return すべての選択肢
	 */
	private WebView[] getAllChoicePlaceholderViews() {

		// Parallel to the choice slots: placeholder n sits with choice view n and receives the
		// same HTML and width.
		WebView choice1 = (WebView) findViewById(R.id.text_choice_placeholder_1);
		WebView choice2 = (WebView) findViewById(R.id.text_choice_placeholder_2);
		WebView choice3 = (WebView) findViewById(R.id.text_choice_placeholder_3);
		WebView choice4 = (WebView) findViewById(R.id.text_choice_placeholder_4);
		WebView choice5 = (WebView) findViewById(R.id.text_choice_placeholder_5);
		WebView choice6 = (WebView) findViewById(R.id.text_choice_placeholder_6);
		WebView choice7 = (WebView) findViewById(R.id.text_choice_placeholder_7);
		WebView choice8 = (WebView) findViewById(R.id.text_choice_placeholder_8);
		WebView choice9 = (WebView) findViewById(R.id.text_choice_placeholder_9);

		return new WebView[] {
				choice1, choice2, choice3,
				choice4, choice5, choice6,
				choice7, choice8, choice9
		};
	}

	/**
	 * 選択肢を非表示にします。
	 */
	private void invisibleAllChoiceViews() {

		for (View view : getAllChoiceViews()) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 問題の解答例を抜き出します。部品の選択肢のうち type == 3 のものは、問題の解答例となります。<br>
	 * 
	 * @param training トレーニングデータ
	 * @return 解答例のみ抽出された配列
	 */
	private TrainingUtiYosoChoice[] filterExampleTrainingUtiyosoChoices(TrainingUtiYoso training) {

		// Keeps record order. Choices with POSITION_NONE are left out even when typed as examples,
		// so they fill no cell.
		List<TrainingUtiYosoChoice> exampleChoices = new ArrayList<TrainingUtiYosoChoice>();
		for (TrainingUtiYosoChoice c : training.getChoices()) {
			// type == 3 のものは解答例.
			// また、position == 0 は処理しない.
			if (c.getType() == TrainingUtiYosoChoice.TYPE_EXAMPLE && c.getPosition() != TrainingUtiYosoChoice.POSITION_NONE) {
				exampleChoices.add(c);
			}
		}

		return exampleChoices.toArray(new TrainingUtiYosoChoice[exampleChoices.size()]);
	}

	/**
	 * 選択と解答の状態をリセットします。<br>
	 * すべての選択項目は初期位置に戻り、
	 * すべての解答欄は未選択状態にします
	 */
	private void resetChoiceAndAnswerState() {

		// Order of steps: return each choice view to its start, clear every cell's choice id,
		// restore example ids and visibility, then call firstView. Because clearing comes before
		// restoring, example cells keep their ids.
		for (ChoiceTextView c : getAllChoiceViews()) {
			c.cancelAnswer();
		}

		View[] answerViews = getAllAnswerViews();
		for (View v : answerViews) {
			v.setTag(R.id.tag_training_common_answer_choice_id, null);
		}

		// 解答例を再設定.
		setupAnswerExampleViews();

		// Runs last, after all tags are settled.
		firstView();
	}

	/**
	 * 解答の選択をキャンセルします。<br>
	 * グループされた解答から選択が取り消されます。
	 * 
	 * @param choice キャンセル対象の選択肢
	 */
	private void cancelChoice(ChoiceTextView choice) {

		// Removes this choice id from any cell that holds it, so after a drop the choice is
		// recorded in at most one cell. Tags are compared with equals against the Integer stored
		// by selectChoice.
		View[] answerViews = getAllAnswerViews();
		for (View v : answerViews) {
			Object answeredChoiceId = v.getTag(R.id.tag_training_common_answer_choice_id);
			if (answeredChoiceId != null && answeredChoiceId.equals(choice.getChoiceId())) {
				v.setTag(R.id.tag_training_common_answer_choice_id, null);
			}
		}
	}

	/**
	 * 選択項目のドラッグ＆ドロップによる解答の選択を反映させます。<br>
	 * 
	 * @param choice 選択された項目.
	 * @param dropView ドロップ先のView
	 */
	private void selectChoice(ChoiceTextView choice, View dropView) {

		// 解答欄に選択IDをセット
		dropView.setTag(R.id.tag_training_common_answer_choice_id, Integer.valueOf(choice.getChoiceId()));
	}

	/**
	 * 解答判定を行います。<br>
	 * 各種モデルをもとに解答を判定し再表示します。 また、解答情報を学習系データベースに保存します。
	 */
	private void judgeAnswer() {

		// Viewから解答情報を取り出す
		List<List<Integer>> boxAnswers = new ArrayList<List<Integer>>();
		// Reads the grid row by row into choice ids, using 0 for an empty cell. For example,
		// choice 7 in the top-left cell and example 12 in the middle cell give rows [7,0,0],
		// [0,12,0] and [0,0,0].
		for (View[] row : getAllAnswerViewsByRow()) {
			List<Integer> rowAnswers = new ArrayList<Integer>();
			for (View view : row) {
				Object o = view.getTag(R.id.tag_training_common_answer_choice_id);
				LogUtil.d(o + "");
				if (o != null) {
					rowAnswers.add((Integer) o);
				} else {
					rowAnswers.add(Integer.valueOf(0));
				}
			}
			boxAnswers.add(rowAnswers);
		}

		//モデル用データを作成する
		List<Integer[]> answerList = new ArrayList<Integer[]>();
		for (List<Integer> answer : boxAnswers) {
			LogUtil.d(answer.size() + "");
			// Each row from getAllAnswerViewsByRow has three cells, so every row becomes a
			// three-element array for the model.
			if (answer.size() == 3) {
				answerList.add(answer.toArray(new Integer[3]));
			} else if (answer.size() == 0) {
			}
		}

		// * 正解と比較(Model)
		boolean correct = true;

		if (correct) {

			// The model compares the id grid with its stored answer, and its boolean result picks
			// the outcome below.
			correct = model.judge(answerList.toArray(new Integer[answerList.size()][]));
		}

		LogUtil.d("isCorrect = " + correct);
		// 移動不可を通知.
		Intent move = new Intent("move_control");
		// Notifies local receivers of the move_control action with isMove false before the result
		// is displayed.
		move.putExtra("isMove", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(move);

		if (correct) {
			// 正解処理
			innerCorrect();
		} else {
			// 不正解処理
			innerNotCorrect();
		}
		// The outcome is stored after the result handler runs, for both correct and incorrect
		// answers.
		storeTrainingMemorization(correct);
	}

	@Override
	public void onClickUndo(View v) {
		// すべて初期位置に戻し、選択と解答の状態をリセットします。
		resetChoiceAndAnswerState();
		// The reset happens whether or not the answer dialog is open; the dialog is dismissed only
		// if it is showing.
		if (isShowingAnswerDialog()) {
			dismissDialog(DIALOG_ID_TRAINING_ANSWER);
		}
	}

	@Override
	public void onClickJudge(View v) {

		// 解答ダイアログ表示中は判定しない.
		if (!isShowingAnswerDialog()) {
			// Judge presses are ignored while the answer dialog is showing.
			judgeAnswer();
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_pattern_uti_yoso;
	}

	/**
	 * Runs on every resume, so the title and answer panel follow the currently selected language.
	 * Japanese uses image resources and hides the text views. Any other language hides the title
	 * image and shows localized strings instead, with a drag icon beside the title text.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		ImageView titleImage = (ImageView) findViewById(R.id.image_pencil);
		TextView titleTxt = (TextView) findViewById(R.id.pencil_text);

		if (isSelectedJapanese()) {
			//日本語
			titleImage.setImageResource(R.drawable.img_training_utiyoso_title);
			titleImage.setVisibility(View.VISIBLE);
			titleTxt.setText("");
			titleTxt.setVisibility(View.GONE);
		} else {
			//その他
			titleImage.setVisibility(View.GONE);
			titleTxt.setText(getLocalizedResourceString("89"));
			titleTxt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
			titleTxt.setVisibility(View.VISIBLE);
		}

		RelativeLayout answerLayout = (RelativeLayout) findViewById(R.id.layout_training_utiyoso_answer);
		TextView answerTxt = (TextView) findViewById(R.id.word_text);

		if (isSelectedJapanese()) {
			//日本語
			answerLayout.setBackgroundResource(R.drawable.answer);
			answerTxt.setText("");
			answerTxt.setVisibility(View.GONE);
		} else {
			//その他
			answerLayout.setBackgroundResource(R.drawable.answer_e);
			answerTxt.setText(getLocalizedResourceString("93"));
			answerTxt.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * タップ時の処理
	 * @param r リセットする場合true、元に戻す場合false
	 */
	@Override
	public void reset(boolean r) {
		// true restores the initial state; false calls revert.
		if (r) {
			this.resetChoiceAndAnswerState();
		} else {
			// 元に戻す.
			this.revert();
		}
	}

	/**
	 * Tears down after the base class: drops the model and record, releases the player and clears
	 * image drawables and backgrounds from the headers and cells. It then destroys every choice,
	 * placeholder and example view before requesting a garbage collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.v("test", "onDestroy");
		choiceViewInitialLayoutParams.clear();
		choiceViewInitialLayoutParams = null;
		lessonTrainings = null;
		model = null;
		// Nulled after release, so no later call can touch a released player.
		if (playerLocal != null) {
			playerLocal.release();
			playerLocal = null;
		}

		ImageView imgView;
		// bitmap解放....
		imgView = (ImageView) findViewById(R.id.text_training_utiyoso_answer_left);
		imgView.setImageBitmap(null);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.text_training_utiyoso_answer_center);
		imgView.setImageBitmap(null);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.text_training_utiyoso_answer_right);
		imgView.setImageBitmap(null);
		imgView.setImageDrawable(null);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.layout_training_utiyoso_answer);
		rl.setBackgroundDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_left_1);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_left_1_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_left_2);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_left_2_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_left_3);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_left_3_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_center_1);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_center_1_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_center_2);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_center_2_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_center_3);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_center_3_touch);
		imgView.setImageDrawable(null);
		
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_right_1);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_right_1_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_right_2);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_right_2_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_right_3);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.image_training_utiyoso_answer_right_3_touch);
		imgView.setImageDrawable(null);

		imgView = (ImageView) findViewById(R.id.img_answer_dialog_correct);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.imageView1);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.img_answer_dialog_incorrect_kotoba);
		imgView.setImageDrawable(null);
		imgView = (ImageView) findViewById(R.id.img_answer_dialog_correct);
		imgView.setImageDrawable(null);

		// Each choice view runs its own onDestroy before destroy is called on it.
		ChoiceTextView[] allChoiceViews = getAllChoiceViews();
		for (ChoiceTextView choice : allChoiceViews) {
			choice.onDestroy();
			choice.setBackgroundDrawable(null);
			choice.destroy();
		}
		// Example views are destroyed column by column using the map keys 1 to 3.
		WebView[] column;
		Map<Integer, WebView[]> allAnswerExampleViewsByColumn = getAllAnswerExampleViewsByColumn();
		column = allAnswerExampleViewsByColumn.get(Integer.valueOf(1));
		for (WebView view : column) {
			view.setBackgroundDrawable(null);
			view.destroy();
		}
		column = allAnswerExampleViewsByColumn.get(Integer.valueOf(2));
		for (WebView view : column) {
			view.setBackgroundDrawable(null);
			view.destroy();
		}
		column = allAnswerExampleViewsByColumn.get(Integer.valueOf(3));
		for (WebView view : column) {
			view.setBackgroundDrawable(null);
			view.destroy();
		}
		allAnswerExampleViewsByColumn.clear();

		WebView[] allChoicePlaceholderViews = getAllChoicePlaceholderViews();
		for (WebView view : allChoicePlaceholderViews) {
			view.setBackgroundDrawable(null);
			view.destroy();
		}
//gc実行
		System.gc();
	}

	/**
	 * Listener for update drop view state.
	 */
	private final class UpdateAnswerStateListener implements ChoiceTextView.OnChoiceDropListener {

		/**
		 * The cell currently highlighted during a drag, or null; it returns to the normal image
		 * when the drag moves away or ends.
		 */
		private View HitAnswer = null;
		/**
		 * Drop callbacks reach the activity through this reference and do nothing once it has been
		 * cleared.
		 */
		private WeakReference<PatternUtiYosoActivity> outerActivity;

		/**
         * @param outerActivity 親Activity
         */
        public UpdateAnswerStateListener(PatternUtiYosoActivity outerActivity){
        	this.outerActivity = new WeakReference<PatternUtiYosoActivity>(outerActivity);
        }

		/**
		 * A drop back at the starting location removes the choice from whatever cell held it and
		 * clears the highlight.
		 */
		@Override
		public void onDropInitialLocation(ChoiceTextView choice) {
			PatternUtiYosoActivity activity = outerActivity.get();
			if (activity != null) {
				activity.cancelChoice(choice);
				onHitCancelAnswer();
			}
		}

		/**
		 * Cancel runs before select so the choice leaves its old cell. selectChoice then
		 * overwrites whatever id the target cell held.
		 */
		@Override
		public void onDropAnswer(ChoiceTextView choice, View answer) {
			PatternUtiYosoActivity activity = outerActivity.get();
			if (activity != null) {
				// 解答の選択を切り替える
				activity.cancelChoice(choice);
				activity.selectChoice(choice, answer);
				onHitCancelAnswer();
			}
		}

		/**
		 * Moving onto a different cell restores the previous cell to the normal image and
		 * highlights the new one; hovering over the same cell just sets the highlight again. A
		 * view with no image pair gets no highlight.
		 */
		@Override
		public void onHitAnswer(ChoiceTextView choice, View answer) {

			if (HitAnswer != null && HitAnswer.getId() != answer.getId()) {
				ImageView[] imgs = getImageData(HitAnswer);
				if (imgs != null) {
					imgs[0].setImageBitmap(utiyosoBitmaps.get(0));
					HitAnswer = null;
				}
			}

			ImageView[] imgs = getImageData(answer);
			if (imgs != null) {
				imgs[0].setImageBitmap(utiyosoBitmaps.get(1));
				HitAnswer = answer;
			}
		}

		@Override
		public void onHitCancelAnswer() {

			if (HitAnswer != null) {
				ImageView[] imgs = getImageData(HitAnswer);
				if (imgs != null) {
					imgs[0].setImageBitmap(utiyosoBitmaps.get(0));
					HitAnswer = null;
				}
			}
		}

		/**
		 * Maps each of the nine cell layout ids to its pair of image views, and returns null for
		 * any other id. Only the first image of the pair is used by the listener.
		 */
		private ImageView[] getImageData(View answer) {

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
			// Both image views are looked up inside the cell view itself.
			if (id != -1) {
				return new ImageView[] {
						(ImageView) answer.findViewById(id),
						(ImageView) answer.findViewById(idtouch) };
			}
			return null;
		}
	}

	/** 
	 * ローカルファイル再生完了時リスナ.
	 */
	private final class SoundCompletionLocalListener implements MediaPlayer.OnCompletionListener {

		/**
		 * After playback ends, hides the play area, enables play, and shows and enables replay so
		 * the sound can be heard again.
		 */
		@Override
		public void onCompletion(MediaPlayer mp) {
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
		/**
		 * Starts the player held in the field rather than the one passed in; here they are the
		 * same, because playSound sets the field before preparing.
		 */
		@Override
		public void onPrepared(MediaPlayer mp) {
			playerLocal.start();
		}
	}


}
