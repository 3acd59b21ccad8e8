/*
 * Runs one page of a drag-and-drop grid exercise. It loads the rows for a training id from the
 * training database and splits them into groups of consecutive rows that share a training id. The
 * current group is laid onto a fixed grid of four rows by three columns of answer cells, plus up
 * to nine draggable choice web views. Example rows put their text in a cell and tag that cell with
 * their jubako id, while the other rows become choices. Drops reported to
 * UpdateAnswerStateListener tag the target cell with the choice id and swap its normal and
 * rollover images, and judgeAnswer gathers those tags by (x, y) and asks the model to judge them.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingJubako;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The rollover arrays are only filled by getAllAnswerBackgroundViews, which setupAllAnswerViews
 * calls during onActivityCreated, so drag highlighting works only after that setup has run.
 */
public class PatternJubakoFragment extends BasePatternTrainingFragment {
	public static final String EXTRA_KEY_LESSON_ID = "lesson_id";
	/**
	 * Asset folder for card images; the file name from the row is appended to it directly, with no
	 * separator added.
	 */
	private static final String PATH_IMAGES_CARD = "images/card/";
	/**
	 * Base URL handed to web views, so relative references inside the loaded HTML resolve against
	 * the app's asset folder.
	 */
	private static final String ASSETS_URL_PREFIX = "file:///android_asset/";
	/**
	 * Per instance, so each fragment keeps the views of its own grid. Both
	 * arrays are filled by getAllAnswerBackgroundViews in row-major order, index = (x-1)*3 +
	 * (y-1), and the lookup switches below depend on that order.
	 */
	private ImageView[] mAnswerBackgrounds; // 通常画像
	private ImageView[] mAnswerBackgroundsOver; // if over.

	protected static final int DIALOG_ID_TRAINING_ANSWER = 10000;

	/**
	 * One inner array per run of consecutive rows with the same training id, built by
	 * buildLessonTrainings and indexed by currentTrainingIndex.
	 */
	private TrainingJubako[][] lessonTrainings;
	/**
	 * Built from every row of the training; it supplies the expected answer count and the
	 * judgement for a training id.
	 */
	private PatternJubakoModel model;
	/**
	 * Selects the group of lessonTrainings on screen; onActivityCreated sets it to 0.
	 */
	private int currentTrainingIndex;
	private int mLessonId;
	private int mTrainingId;

	/**
	 * Fixed multiplier for choice widths in setupChoiceViews, unlike loadCardImage, which reads
	 * the display's real density.
	 */
	private float density = 2f;

	/**
	 * Layout params of each choice view as held when onActivityCreated wires that view, keyed by
	 * the view.
	 */
	private Map<View, ViewGroup.LayoutParams> choiceViewInitialLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();
	/**
	 * Set when any row has x equal to 10; such rows are moved to x = 2, and setupAllAnswerViews
	 * then removes the cell at row 3, column 1.
	 */
	private boolean mFlg10 = false;

	/**
	 * Reads the lesson id, training id and page from the arguments, which must be present;
	 * Bundle.getInt yields 0 for a missing key.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_pattern_jubako, null);

		Bundle args = getArguments();
		mLessonId = args.getInt("lessonId");
		mTrainingId = args.getInt("trainingId");
		mPage = args.getInt("page");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The page label is 1-based: page 0 in a list of five entries shows "1/5".
		final String pagerText = String.format("%d/%d", mPage + 1, TrainingList1Activity.mList.size());
		final TextView pagingTextView = (TextView) getView().findViewById(R.id.text_paging);
		pagingTextView.setText(pagerText);

		final View testFrameLayout = getView().findViewById(R.id.testFrameLayout);
		// Replaces the frame's layout id with the page index, so a later lookup by
		// R.id.testFrameLayout will no longer find it.
		testFrameLayout.setId(mPage);

		// Any touch on touchLayout while the wrong-answer overlay is visible calls revert.
		// Returning false leaves the event unconsumed, so it still reaches the views underneath.
		View.OnTouchListener otl = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final View resultNGFrameLayout = getView().findViewById(R.id.resultNGFrameLayout);
				if (resultNGFrameLayout.getVisibility() == View.VISIBLE) {
					revert();
				}
				return false;
			}
		};
		final View touchLayout = getView().findViewById(R.id.touchLayout);
		touchLayout.setOnTouchListener(otl);
		// Kept outside the try so the finally block can close the helper, including after the
		// early return for a training with no rows.
		TrainingDatabaseHelper dbHelper = null;

		try {
			dbHelper = new TrainingDatabaseHelper(this.getActivity());
			final TrainingJubako[] allTrainings = dbHelper.findTrainingJubakoByTrainingId(this.mTrainingId);
			// Without rows nothing can be laid out, so the activity is asked to finish.
			if (allTrainings == null || allTrainings.length <= 0) {
				LogUtil.w("training not found.");
				this.getActivity().finish();
				return;
			}
			this.model = new PatternJubakoModel(allTrainings);
			this.currentTrainingIndex = 0;

			// Grouping runs after the model is built, and it rewrites x = 10 to 2 on the same row
			// objects.
			this.lessonTrainings = buildLessonTrainings(allTrainings);

			LogUtil.v("lessonTrainings = " + Arrays.deepToString(this.lessonTrainings));
			// Each cell is tagged with its 1-based row and column: answerViews[2][0] gets x = 3, y
			// = 1. judgeAnswer reads these tags as the key of each answer.
			final View[][] answerViews = getAllAnswerViews();
			for (int x = 0; x < answerViews.length; x++) {
				for (int y = 0; y < answerViews[x].length; y++) {
					final View view = answerViews[x][y];
					view.setTag(R.id.tag_training_jubako_answer_x, (x + 1));
					view.setTag(R.id.tag_training_jubako_answer_y, (y + 1));
				}
			}
			// Flattens the twelve cells into one array, which every choice view receives as its
			// possible drop targets.
			final List<View> answerViewsList = new ArrayList<View>();
			for (final View[] views : answerViews) {
				answerViewsList.addAll(Arrays.asList(views));
			}
			// Each choice gets its own listener instance, so the highlighted cell that the
			// listener tracks is kept per choice.
			for (final ChoiceWebView choice : getAllChoiceViews()) {
				choice.setPosition(mPage);
				choice.setAllAnswerView(answerViewsList.toArray(new View[answerViewsList.size()]));
				choice.setOnChoiceDropListener(new UpdateAnswerStateListener());

				// Recorded before setTrainingContents runs, that is, before setupChoiceViews
				// resizes the choices.
				this.choiceViewInitialLayoutParams.put(choice, choice.getLayoutParams());
			}
			// If the contents can't be read, the activity is asked to finish.
			try {
				setTrainingContents(this.currentTrainingIndex);
			} catch (final IOException e) {
				LogUtil.e("failed set traning contents");
				this.getActivity().finish();
			}
			// The answer image and its voice come from the first row of the whole training, not
			// from the current group.
			mAnswerImageFile = allTrainings[0].getAnswerImageFile();
			mAnswerImageVoice = allTrainings[0].getAnswerImageVoice();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}
	}

	/**
	 * Groups only consecutive rows. Training ids 5,5,7,7,5 become [[5,5],[7,7],[5]], so a repeated
	 * id later on starts a new group. An empty input still yields one empty group, which the
	 * caller never reaches because it rejects empty results.
	 */
	private TrainingJubako[][] buildLessonTrainings(final TrainingJubako[] allTrainings) {
		int prevTrainingId = -1;
		final List<List<TrainingJubako>> allJubakos = new ArrayList<List<TrainingJubako>>();
		List<TrainingJubako> jubakos = new ArrayList<TrainingJubako>();
		for (final TrainingJubako jubako : allTrainings) {
			// Moves x = 10 onto grid row 2 by changing the row object itself, and records the case
			// in mFlg10 for setupAllAnswerViews.
			if (10 == jubako.getX()) {
				jubako.setX(2);
				mFlg10 = true;
			}
			final int trainingId = jubako.getTrainingId();
			// -1 marks that no group has been started yet; the first row adopts its own training
			// id.
			if (prevTrainingId < 0) {
				prevTrainingId = trainingId;
			} else if (prevTrainingId != trainingId) {
				allJubakos.add(jubakos);
				jubakos = new ArrayList<TrainingJubako>();
				prevTrainingId = trainingId;
			}
			jubakos.add(jubako);
		}
		// Closes the last group, which the loop never adds itself.
		allJubakos.add(jubakos);

		final TrainingJubako[][] lessonTrainings = new TrainingJubako[allJubakos.size()][];
		for (int i = 0; i < allJubakos.size(); i++) {
			final List<TrainingJubako> jubako = allJubakos.get(i);
			lessonTrainings[i] = jubako.toArray(new TrainingJubako[jubako.size()]);
		}
		return lessonTrainings;
	}

	/**
	 * Order matters. setupAllAnswerViews fills the background arrays used for rollover lookups.
	 * resetChoiceAndAnswerState clears every cell tag, then rewrites the example tags, using
	 * currentTrainingIndex rather than trainingIndex. Only then are the choices filled in.
	 */
	private void setTrainingContents(final int trainingIndex) throws IOException {
		final TrainingJubako[] trainings = this.lessonTrainings[trainingIndex];

		setupAllAnswerViews(trainings);
		setupAllAnswerExampleViews(trainings);
		resetChoiceAndAnswerState();
		setupChoiceViews(trainings);
	}

	/*
	 * 正解画像セット
	 */
	private ImageView[][] getAllAnswerBackgroundViews() {
		// Looks up the twelve background views and their twelve rollover views. It returns the
		// normal ones as [row][column] and, as a side effect, rebuilds both flat fields.
		final ImageView[] answers1 = new ImageView[3];
		final ImageView answer1_1 = (ImageView) findViewById(R.id.image_training_jubako_answer_1_1);
		final ImageView answer1_2 = (ImageView) findViewById(R.id.image_training_jubako_answer_1_2);
		final ImageView answer1_3 = (ImageView) findViewById(R.id.image_training_jubako_answer_1_3);
		ImageView answer1_1o = (ImageView) findViewById(R.id.image_training_jubako_answer_1_1o);
		ImageView answer1_2o = (ImageView) findViewById(R.id.image_training_jubako_answer_1_2o);
		ImageView answer1_3o = (ImageView) findViewById(R.id.image_training_jubako_answer_1_3o);
		answers1[0] = answer1_1;
		answers1[1] = answer1_2;
		answers1[2] = answer1_3;
		final ImageView[] answers2 = new ImageView[3];
		final ImageView answer2_1 = (ImageView) findViewById(R.id.image_training_jubako_answer_2_1);
		final ImageView answer2_2 = (ImageView) findViewById(R.id.image_training_jubako_answer_2_2);
		final ImageView answer2_3 = (ImageView) findViewById(R.id.image_training_jubako_answer_2_3);
		ImageView answer2_1o = (ImageView) findViewById(R.id.image_training_jubako_answer_2_1o);
		ImageView answer2_2o = (ImageView) findViewById(R.id.image_training_jubako_answer_2_2o);
		ImageView answer2_3o = (ImageView) findViewById(R.id.image_training_jubako_answer_2_3o);
		answers2[0] = answer2_1;
		answers2[1] = answer2_2;
		answers2[2] = answer2_3;
		final ImageView[] answers3 = new ImageView[3];
		final ImageView answer3_1 = (ImageView) findViewById(R.id.image_training_jubako_answer_3_1);
		final ImageView answer3_2 = (ImageView) findViewById(R.id.image_training_jubako_answer_3_2);
		final ImageView answer3_3 = (ImageView) findViewById(R.id.image_training_jubako_answer_3_3);
		ImageView answer3_1o = (ImageView) findViewById(R.id.image_training_jubako_answer_3_1o);
		ImageView answer3_2o = (ImageView) findViewById(R.id.image_training_jubako_answer_3_2o);
		ImageView answer3_3o = (ImageView) findViewById(R.id.image_training_jubako_answer_3_3o);
		answers3[0] = answer3_1;
		answers3[1] = answer3_2;
		answers3[2] = answer3_3;
		final ImageView[] answers4 = new ImageView[3];
		final ImageView answer4_1 = (ImageView) findViewById(R.id.image_training_jubako_answer_4_1);
		final ImageView answer4_2 = (ImageView) findViewById(R.id.image_training_jubako_answer_4_2);
		final ImageView answer4_3 = (ImageView) findViewById(R.id.image_training_jubako_answer_4_3);
		ImageView answer4_1o = (ImageView) findViewById(R.id.image_training_jubako_answer_4_1o);
		ImageView answer4_2o = (ImageView) findViewById(R.id.image_training_jubako_answer_4_2o);
		ImageView answer4_3o = (ImageView) findViewById(R.id.image_training_jubako_answer_4_3o);
		answers4[0] = answer4_1;
		answers4[1] = answer4_2;
		answers4[2] = answer4_3;

		// Rebuilt on every call, in the row-major order that getImageDataOver and getImageData
		// rely on.
		mAnswerBackgrounds = new ImageView[] { answer1_1, answer1_2, answer1_3, answer2_1, answer2_2, answer2_3, answer3_1, answer3_2, answer3_3, answer4_1,
				answer4_2, answer4_3 };
		mAnswerBackgroundsOver = new ImageView[] { answer1_1o, answer1_2o, answer1_3o, answer2_1o, answer2_2o, answer2_3o, answer3_1o, answer3_2o, answer3_3o,
				answer4_1o, answer4_2o, answer4_3o, };

		return new ImageView[][] { answers1, answers2, answers3, answers4 };
	}

	/**
	 * Hides every background and every cell, then shows only the positions that a row of the group
	 * uses. A row with x = 2, y = 3 reveals backgroundViews[1][2] and answerViews[1][2].
	 */
	private void setupAllAnswerViews(final TrainingJubako[] trainings) {
		final ImageView[][] backgroundViews = getAllAnswerBackgroundViews();
		for (final ImageView[] imageViews : backgroundViews) {
			for (final ImageView imageView : imageViews) {
				imageView.setImageDrawable(null);
				imageView.setVisibility(View.INVISIBLE);
			}
		}
		final View[][] answerViews = getAllAnswerViews();
		for (final View[] views : answerViews) {
			for (final View view : views) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		for (final TrainingJubako training : trainings) {
			// Positions are 1-based in the data, and each must lie within 1..4 for x and 1..3 for
			// y, or the array index fails.
			final ImageView backgroundView = backgroundViews[training.getX() - 1][training.getY() - 1];
			try {
				loadCardImage(backgroundView, training.getCard().getJubakoBackFilename());
				loadCardImageOver(backgroundView, training.getCard().getJubakoBackFilename());
				backgroundView.setVisibility(View.VISIBLE);
			} catch (final IOException e) {
				// If an image fails to load, its background stays invisible, but the cell below
				// still becomes visible.
				LogUtil.e("failed load card image file.", e);
			}
			answerViews[training.getX() - 1][training.getY() - 1].setVisibility(View.VISIBLE);
		}
		// GONE rather than INVISIBLE, so the cell removed for the x = 10 case also gives up its
		// space in the layout.
		if (this.mFlg10) {
			backgroundViews[2][0].setVisibility(View.GONE);
			answerViews[2][0].setVisibility(View.GONE);
		}

	}

	/**
	 * Below density 2, the image is decoded at half size and then scaled by 1.5. A 200x100 asset
	 * becomes 100x50, then 150x75, which is three quarters of the original. Otherwise it is
	 * decoded at full size.
	 */
	private void loadCardImage(final ImageView view, final String fileName) throws IOException {
		final InputStream imageStream = getActivity().getAssets().open(PATH_IMAGES_CARD + fileName);
		try {
			if (2f > getResources().getDisplayMetrics().density) {
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 2;
				final Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, options);
				final int width = bitmap.getWidth();
				final int height = bitmap.getHeight();
				final Matrix matrix = new Matrix();
				matrix.postScale(1.5f, 1.5f);
				final Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
				view.setImageBitmap(scaledBitmap);

				// The half-size bitmap is only an intermediate. The view holds the scaled copy
				// made by createBitmap, so the intermediate is released.
				bitmap.recycle();
			} else {
				final Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				view.setImageBitmap(bitmap);
			}
		} finally {
			// Closes the asset stream on every path, including when decoding throws.
			imageStream.close();
		}
	}

	/**
	 * Loads the rollover image for the same card into the rollover view that matches this
	 * background view.
	 */
	private void loadCardImageOver(final ImageView view, final String fileName) throws IOException {
		final ImageView imageViewover = getImageDataOver(view);
		// Derives the rollover name from the card name: "card.png" becomes "card_over.png". Every
		// ".png" occurrence is removed before the suffix is added.
		final String fileNameOver = fileName.replace(".png", "") + "_over.png";
		LogUtil.d("card image fileNameOver = " + fileNameOver);
		try {
			loadCardImage(imageViewover, fileNameOver);
		} catch (final FileNotFoundException e) {
			// A missing rollover asset is tolerated; other IOExceptions still reach
			// setupAllAnswerViews, which logs them.
			e.printStackTrace();
		}
	}

	// *取り組み例セット
	private void setupAllAnswerExampleViews(final TrainingJubako[] trainings) {
		// 例が入る枠
		final WebView[][] exampleViews = getAllAnswerExampleViews();
		// All twelve example views are hidden first, so a cell with no example in this group never
		// shows text left from another group.
		for (final WebView[] exampleView : exampleViews) {
			for (final WebView view : exampleView) {
				view.setVisibility(View.INVISIBLE);
			}
		}
		// テキストを表示して空にしたり配置する枠
		final View[][] answerViews = getAllAnswerViews();
		// Only example rows are shown here; setupChoiceViews turns the other rows into choices.
		final TrainingJubako[] exampleJubako = filterExampleTrainingJubako(trainings);
		for (final TrainingJubako jubako : exampleJubako) {
			// テキストが入っていく枠を選択
			final WebView exampleView = exampleViews[jubako.getX() - 1][jubako.getY() - 1];
			// 対応する座標の枠が見えるようにする
			exampleView.setVisibility(View.VISIBLE);
			// webviewにテキストをセット
			setupChoiceWebView(exampleView, jubako.getWord());
			// 例が見える枠の同じ座標にある枠にタグをセット
			final View answerView = answerViews[jubako.getX() - 1][jubako.getY() - 1];
			// Uses the same tag key that a dropped choice writes. judgeAnswer therefore counts
			// every example cell as an answer, with the example's own jubako id.
			answerView.setTag(R.id.tag_training_jubako_answer_jubako_id, jubako.getJubakoId());
		}
	}

	/**
	 * Fills a web view with the choice template and makes its background fully transparent. It
	 * then consumes long presses and passes a finger lift on to the parent as a click.
	 */
	private void setupChoiceWebView(final WebView webView, final String word) {
		final String html = createChoiceHtml(word);
		webView.loadDataWithBaseURL(ASSETS_URL_PREFIX, html, "text/html", "UTF-8", null);
		webView.setBackgroundColor(0);
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.setOnLongClickListener(new DisableLongClickListener());
		webView.setOnTouchListener(new DispatchParentClickListener());
	}

	/**
	 * Keeps the example rows in their original order; returns an empty array when there are none.
	 */
	private TrainingJubako[] filterExampleTrainingJubako(final TrainingJubako[] trainings) {
		final List<TrainingJubako> examples = new ArrayList<TrainingJubako>();
		for (final TrainingJubako training : trainings) {
			if (training.getType() == TrainingJubako.TYPE_EXAMPLE) {
				examples.add(training);
			}
		}
		return examples.toArray(new TrainingJubako[examples.size()]);
	}

	/**
	 * Builds a fresh [row][column] array of the twelve cell layouts on each call, in the same
	 * layout as the background and example arrays.
	 */
	private View[][] getAllAnswerViews() {
		final View[] answer1 = { findViewById(R.id.layout_training_jubako_answer_1_1), findViewById(R.id.layout_training_jubako_answer_1_2),
				findViewById(R.id.layout_training_jubako_answer_1_3) };
		final View[] answer2 = { findViewById(R.id.layout_training_jubako_answer_2_1), findViewById(R.id.layout_training_jubako_answer_2_2),
				findViewById(R.id.layout_training_jubako_answer_2_3) };
		final View[] answer3 = { findViewById(R.id.layout_training_jubako_answer_3_1), findViewById(R.id.layout_training_jubako_answer_3_2),
				findViewById(R.id.layout_training_jubako_answer_3_3) };
		final View[] answer4 = { findViewById(R.id.layout_training_jubako_answer_4_1), findViewById(R.id.layout_training_jubako_answer_4_2),
				findViewById(R.id.layout_training_jubako_answer_4_3) };
		return new View[][] { answer1, answer2, answer3, answer4 };
	}

	/**
	 * The twelve example web views, in the same [row][column] layout as getAllAnswerViews.
	 */
	private WebView[][] getAllAnswerExampleViews() {
		final WebView[] answer1 = { (WebView) findViewById(R.id.text_training_jubako_answer_example_1_1),
				(WebView) findViewById(R.id.text_training_jubako_answer_example_1_2), (WebView) findViewById(R.id.text_training_jubako_answer_example_1_3) };
		final WebView[] answer2 = { (WebView) findViewById(R.id.text_training_jubako_answer_example_2_1),
				(WebView) findViewById(R.id.text_training_jubako_answer_example_2_2), (WebView) findViewById(R.id.text_training_jubako_answer_example_2_3) };
		final WebView[] answer3 = { (WebView) findViewById(R.id.text_training_jubako_answer_example_3_1),
				(WebView) findViewById(R.id.text_training_jubako_answer_example_3_2), (WebView) findViewById(R.id.text_training_jubako_answer_example_3_3) };
		final WebView[] answer4 = { (WebView) findViewById(R.id.text_training_jubako_answer_example_4_1),
				(WebView) findViewById(R.id.text_training_jubako_answer_example_4_2), (WebView) findViewById(R.id.text_training_jubako_answer_example_4_3) };
		return new WebView[][] { answer1, answer2, answer3, answer4 };
	}

	/**
	 * The n-th non-example row of the group goes to choice slot n and placeholder slot n. A group
	 * needs at most nine such rows, since there are only nine slots.
	 */
	private void setupChoiceViews(final TrainingJubako[] trainings) throws IOException {
		// 選択肢を抽出
		final List<Integer> choiceIndexes = new ArrayList<Integer>();
		for (int i = 0; i < trainings.length; i++) {
			if (trainings[i].getType() != TrainingJubako.TYPE_EXAMPLE) {
				choiceIndexes.add(i);
			}
		}

		// 選択肢を一旦消す
		invisibleAllChoiceViews();

		final ChoiceWebView[] choiceViews = getAllChoiceViews();
		final WebView[] choicePlaceholderViews = getAllChoicePlaceholderViews();
		for (int i = 0; i < choiceIndexes.size(); i++) {
			final int index = choiceIndexes.get(i);
			final TrainingJubako choice = trainings[index];
			final ChoiceWebView choiceView = choiceViews[i];
			choiceView.setChoiceId(choice.getJubakoId());
			choiceView.setVisibility(View.VISIBLE);
			// Width in CSS pixels of the inline cell: 30 * 2 = 60 by default. When the word size
			// is longer than 5, it is length * 16, so length 7 gives 112. Adding 6 then gives 118.
			int width = (int) (30 * density);
			if (choice.getWordSize().length() > 5) {
				width = (int) (choice.getWordSize().length() * (8 * density));
			}

			width = width + 6;
			final StringBuffer bf = new StringBuffer();
			bf.append(
					"<div style=\"display:table-cell;height:25px;width:" + width + "px;text-align:center;vertical-align:middle;\"><span style=\"font-size:12px;color:#000000;\">");
			bf.append(choice.getWord()).append("</span></div>");
			// Below API 11, the choice uses the full asset template. From API 11 on, it uses the
			// inline div built above, which has an explicit width.
			if (Build.VERSION.SDK_INT < 11) {
				final String html = createChoiceHtml(choice.getWord());
				final String ASSETS_URL_PREFIX = "file:///android_asset/";
				choiceView.loadDataWithBaseURL(ASSETS_URL_PREFIX, html, "text/html", "UTF-8", null);
				choiceView.setBackgroundColor(0);
				choiceView.setVerticalScrollbarOverlay(true);
				choiceView.setVerticalScrollBarEnabled(false);
				choiceView.setHorizontalScrollbarOverlay(true);
				choiceView.setHorizontalScrollBarEnabled(false);
			} else {
				choiceView.loadDataWithBaseURL(null, bf.toString(), "text/html", "UTF-8", null);
				choiceView.setBackgroundColor(0);
				choiceView.setVerticalScrollbarOverlay(true);
				choiceView.setVerticalScrollBarEnabled(false);
				choiceView.setHorizontalScrollbarOverlay(true);
				choiceView.setHorizontalScrollBarEnabled(false);
			}

			// 選択肢の枠
			final WebView choicePlaceholderView = choicePlaceholderViews[i];
			// The placeholder always gets the inline div, whatever the API level.
			choicePlaceholderView.loadDataWithBaseURL(null, bf.toString(), "text/html", "UTF-8", null);
			choicePlaceholderView.setBackgroundColor(0);
			choicePlaceholderView.setVerticalScrollbarOverlay(true);
			choicePlaceholderView.setVerticalScrollBarEnabled(false);
			String tmp = choice.getWord();

			// Strips ASCII digits and letters from the word. The difference between the word-size
			// length and this stripped length decides which width rule applies below.
			tmp = tmp.replaceAll("[0-9]", "");
			tmp = tmp.replaceAll("[a-z]", "");
			tmp = tmp.replaceAll("[A-Z]", "");

			// For a word size longer than 4: a difference below 2 gives length * 32 pixels at
			// density 2, otherwise length * 24. A length of 6 with a difference of 0 gives 192.
			if (choice.getWordSize().length() > 4) {
				if ((choice.getWordSize().length() - tmp.length()) < 2) {
					choiceViewWidthChange(choiceView, choice.getWordSize().length() * ((int) (16 * density)));
					choiceViewWidthChange(choicePlaceholderView, choice.getWordSize().length() * ((int) (16 * density)));
				} else {
					choiceViewWidthChange(choiceView, choice.getWordSize().length() * ((int) (12 * density)));
					choiceViewWidthChange(choicePlaceholderView, choice.getWordSize().length() * ((int) (12 * density)));
				}
			} else {
				// This exact full-width string gets a fixed width of 42 * 2 = 84.
				if (choice.getWord().equals("（×）")) {
					choiceViewWidthChange(choiceView, (int) (42 * density));
					choiceViewWidthChange(choicePlaceholderView, (int) (42 * density));
				} else {

					// A difference of 0 gives length * 32 + 80 / length, using integer division:
					// length 3 gives 96 + 26 = 122. A length of 0 is skipped, so the division
					// never sees zero, and the width stays as before.
					if ((choice.getWordSize().length() - tmp.length()) < 1) {
						if (choice.getWordSize().length() != 0) {
							choiceViewWidthChange(choiceView, choice.getWordSize().length() * ((int) (16 * density)) + 80 / choice.getWordSize().length());
							choiceViewWidthChange(choicePlaceholderView, choice.getWordSize().length() * ((int) (16 * density)) + 80 / choice.getWordSize().length());
						}
					} else {
						choiceViewWidthChange(choiceView, choice.getWordSize().length() * ((int) (12 * density)));
						choiceViewWidthChange(choicePlaceholderView, choice.getWordSize().length() * ((int) (12 * density)));
					}
				}
			}
		}
	}

	/**
	 * Reads the template and replaces any line that is exactly the marker with the choice text,
	 * which is inserted unescaped as HTML. Lines are joined without separators, because readLine
	 * drops line endings.
	 */
	private String createChoiceHtml(final String choiceString) {
		BufferedReader reader = null;
		try {
			final InputStream stream = getActivity().getAssets().open("choice_template.html");
			reader = new BufferedReader(new InputStreamReader(stream, Charset.forName("UTF-8")));
			final StringBuilder builder = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.equals("__CHOICE_TEXT__")) {
					builder.append(choiceString);
				} else {
					builder.append(line);
				}
			}
			return builder.toString();
		} catch (final IOException e) {
			LogUtil.e("failed read template file.", e);
			// A template that can't be read yields an empty page instead of an exception; the
			// reader is still closed in finally.
			return ("");
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (final IOException e) {
					LogUtil.e("failed close template file.", e);
				}
			}
		}
	}

	/**
	 * Sets the width field on the view's current layout params object in place.
	 */
	private void choiceViewWidthChange(final WebView webView, final int width) {
		final ViewGroup.LayoutParams params = webView.getLayoutParams();
		params.width = width;
		webView.refreshDrawableState();
	}

	/**
	 * Placeholder slot i pairs with choice slot i of getAllChoiceViews.
	 */
	private WebView[] getAllChoicePlaceholderViews() {
		final WebView choice1 = (WebView) findViewById(R.id.text_choice_placeholder_1);
		final WebView choice2 = (WebView) findViewById(R.id.text_choice_placeholder_2);
		final WebView choice3 = (WebView) findViewById(R.id.text_choice_placeholder_3);
		final WebView choice4 = (WebView) findViewById(R.id.text_choice_placeholder_4);
		final WebView choice5 = (WebView) findViewById(R.id.text_choice_placeholder_5);
		final WebView choice6 = (WebView) findViewById(R.id.text_choice_placeholder_6);
		final WebView choice7 = (WebView) findViewById(R.id.text_choice_placeholder_7);
		final WebView choice8 = (WebView) findViewById(R.id.text_choice_placeholder_8);
		final WebView choice9 = (WebView) findViewById(R.id.text_choice_placeholder_9);
		return new WebView[] { choice1, choice2, choice3, choice4, choice5, choice6, choice7, choice8, choice9, };
	}

	/**
	 * Hides all nine choice slots.
	 */
	private void invisibleAllChoiceViews() {
		for (final ChoiceWebView view : getAllChoiceViews()) {
			view.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Nine choice slots in a fixed order. The slot index is the position of the choice among the
	 * group's non-example rows.
	 */
	private ChoiceWebView[] getAllChoiceViews() {
		final ChoiceWebView choice1 = (ChoiceWebView) findViewById(R.id.text_choice_1);
		final ChoiceWebView choice2 = (ChoiceWebView) findViewById(R.id.text_choice_2);
		final ChoiceWebView choice3 = (ChoiceWebView) findViewById(R.id.text_choice_3);
		final ChoiceWebView choice4 = (ChoiceWebView) findViewById(R.id.text_choice_4);
		final ChoiceWebView choice5 = (ChoiceWebView) findViewById(R.id.text_choice_5);
		final ChoiceWebView choice6 = (ChoiceWebView) findViewById(R.id.text_choice_6);
		final ChoiceWebView choice7 = (ChoiceWebView) findViewById(R.id.text_choice_7);
		final ChoiceWebView choice8 = (ChoiceWebView) findViewById(R.id.text_choice_8);
		final ChoiceWebView choice9 = (ChoiceWebView) findViewById(R.id.text_choice_9);
		return new ChoiceWebView[] { choice1, choice2, choice3, choice4, choice5, choice6, choice7, choice8, choice9, };
	}

	/**
	 * Clears this choice's id from every cell that holds it, so a choice that is moved or returned
	 * no longer counts as an answer anywhere.
	 */
	private void cancelChoice(final ChoiceWebView choice) {
		final View[][] answerViews = getAllAnswerViews();
		for (final View[] views : answerViews) {
			for (final View view : views) {
				final Object answeredChoiceId = view.getTag(R.id.tag_training_jubako_answer_jubako_id);
				if (answeredChoiceId != null && answeredChoiceId.equals(choice.getChoiceId())) {
					view.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
				}
			}
		}
	}

	/**
	 * Overwrites whatever id the cell held, so a cell keeps only the last id dropped on it.
	 */
	private void selectChoice(final ChoiceWebView choice, final View answer) {
		answer.setTag(R.id.tag_training_jubako_answer_jubako_id, choice.getChoiceId());
	}

	/**
	 * Cancels every choice's placement and clears every cell's tag, then restores the example
	 * tags, which must come after the clearing, and finally calls firstView.
	 */
	public void resetChoiceAndAnswerState() {
		for (final ChoiceWebView choiceView : getAllChoiceViews()) {
			choiceView.cancelAnswer();
		}
		final View[][] answerViews = getAllAnswerViews();
		for (final View[] views : answerViews) {
			for (final View view : views) {
				view.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
			}
		}
		setupAllAnswerExampleViews(getCurrentTrainingJubako());
		firstView();
	}

	private TrainingJubako[] getCurrentTrainingJubako() {
		return this.lessonTrainings[this.currentTrainingIndex];
	}

	/**
	 * Collects every tagged cell into a map from (x, y) to jubako id, including the example cells.
	 * Arrays.asList keys compare by content, so the model can look up [2, 3] directly.
	 */
	public void judgeAnswer() {
		final Map<List<Integer>, Integer> answer = new HashMap<List<Integer>, Integer>();
		final View[][] answerViews = getAllAnswerViews();
		for (final View[] views : answerViews) {
			for (final View view : views) {
				final Object answeredJubakoId = view.getTag(R.id.tag_training_jubako_answer_jubako_id);
				if (answeredJubakoId != null) {
					final Integer x = ((Integer) view.getTag(R.id.tag_training_jubako_answer_x));
					final Integer y = ((Integer) view.getTag(R.id.tag_training_jubako_answer_y));
					answer.put(Arrays.asList(x, y), (Integer) answeredJubakoId);
				}
			}
		}

		boolean isCorrect = false;
		// The model is consulted only when the number of filled cells matches its answer count for
		// this group. Three filled cells against an expected four are marked wrong without
		// judging.
		if (this.model.getAnswerCount(getCurrentTrainingJubako()[0].getTrainingId()) == answer.size()) {
			isCorrect = this.model.judge(getCurrentTrainingJubako()[0].getTrainingId(), answer);
		}

		if (isCorrect) {
			innerCorrect();
		} else {
			innerNotCorrect();
		}
		// The result is stored under the lesson and training ids from the arguments, whether the
		// answer was right or wrong.
		storeTrainingMemorization(this.mLessonId, this.mTrainingId, isCorrect);
	}

	protected int getCurrentTrainingId() {
		return getCurrentTrainingJubako()[this.currentTrainingIndex].getTrainingId();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 言語取得
		SharedPreferences mPrefs = getActivity().getSharedPreferences("grammer", 0);
		// sharedPrefence(グラマー)領域からselect_langのキーで値を取得。取得できなければdefaultで参照。
		String lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
		// Only the exact value "ja" takes the Japanese branch; any other value, such as "ja_JP",
		// gets the localized text.
		boolean isJapanese = "ja".equals(lang);
		LocalizationManager mManager = LocalizationManager.getInstance(getActivity());

		ImageView subtitleImageView = (ImageView) findViewById(R.id.image_pencil);
		TextViewAutoResizeFont subtitleTextView = (TextViewAutoResizeFont) findViewById(R.id.pencil_text);

		// サブタイトル
		if (isJapanese) {
			subtitleImageView.setImageResource(R.drawable.img_training_utiyoso_title);
			subtitleImageView.setVisibility(View.VISIBLE);

			subtitleTextView.setText("");
			subtitleTextView.setVisibility(View.GONE);

		} else {
			subtitleImageView.setVisibility(View.GONE);

			// The subtitle text is looked up by message key for the chosen language, and the drag
			// icon is placed to the left of it.
			subtitleTextView.setText(mManager.getLocalizedMessageResource("86", lang));
			subtitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
			subtitleTextView.setVisibility(View.VISIBLE);
		}

		// 背景
		LinearLayout lo1 = (LinearLayout) findViewById(R.id.layout_training_question_bg);
		lo1.setBackgroundResource(R.drawable.img_mondai_waku);

		// 画像のセット
		RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_training_tense_answer);
		TextView wordText = (TextView) findViewById(R.id.word_text);

		// The answer area's background and word label follow the same language choice as the
		// subtitle.
		if (isJapanese) {
			layout.setBackgroundResource(R.drawable.answer);

			wordText.setText("");
			wordText.setVisibility(View.GONE);

		} else {
			layout.setBackgroundResource(R.drawable.answer_e);

			wordText.setText(mManager.getLocalizedMessageResource("87", lang));
			wordText.setVisibility(View.VISIBLE);
		}

	}

	/*
	 * ロールオーバー画像切り替え
	 */
	private ImageView getImageDataOver(final View normal) {
		ImageView over = null;

		// Maps a background image id to its rollover view, using the row-major index: row r and
		// column c give (r-1)*3 + (c-1). Any other id yields null.
		switch (normal.getId()) {
		case R.id.image_training_jubako_answer_1_1:
			over = mAnswerBackgroundsOver[0];
			break;
		case R.id.image_training_jubako_answer_1_2:
			over = mAnswerBackgroundsOver[1];
			break;
		case R.id.image_training_jubako_answer_1_3:
			over = mAnswerBackgroundsOver[2];
			break;
		case R.id.image_training_jubako_answer_2_1:
			over = mAnswerBackgroundsOver[3];
			break;
		case R.id.image_training_jubako_answer_3_1:
			over = mAnswerBackgroundsOver[6];
			break;
		case R.id.image_training_jubako_answer_2_2:
			over = mAnswerBackgroundsOver[4];
			break;
		case R.id.image_training_jubako_answer_3_2:
			over = mAnswerBackgroundsOver[7];
			break;
		case R.id.image_training_jubako_answer_2_3:
			over = mAnswerBackgroundsOver[5];
			break;
		case R.id.image_training_jubako_answer_3_3:
			over = mAnswerBackgroundsOver[8];
			break;
		case R.id.image_training_jubako_answer_4_1:
			over = mAnswerBackgroundsOver[9];
			break;
		case R.id.image_training_jubako_answer_4_2:
			over = mAnswerBackgroundsOver[10];
			break;
		case R.id.image_training_jubako_answer_4_3:
			over = mAnswerBackgroundsOver[11];
		}
		if (over == null) {
			over = null;
		}
		return over;
	}

	/**
	 * Each choice view has its own instance. HitAnswer is the cell that this choice currently
	 * shows in its rollover state.
	 */
	private class UpdateAnswerStateListener implements ChoiceWebView.OnChoiceDropListener {
		private View HitAnswer = null;

		public UpdateAnswerStateListener() {

		}

		/**
		 * A choice dropped back at its starting place loses its answer, and any highlight it left
		 * is cleared.
		 */
		@Override
		public void onDropInitialLocation(final ChoiceWebView choice) {
			cancelChoice(choice);
			onHitCancelAnswer();
		}

		/**
		 * Clearing first ensures the choice is recorded in one cell only; then the new cell is
		 * tagged.
		 */
		@Override
		public void onDropAnswer(final ChoiceWebView choice, final View answer) {
			cancelChoice(choice);
			selectChoice(choice, answer);
			onHitCancelAnswer();
		}

		/**
		 * Restores a previously highlighted cell when it differs from the new one, then highlights
		 * the new cell. HitAnswer is replaced only when a normal and rollover pair is found for
		 * the cell.
		 */
		@Override
		public void onHitAnswer(final ChoiceWebView choice, final View answer) {
			if (HitAnswer != null) { // ２ヶ所同時にタッチはできなくする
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

		/**
		 * Returns the highlighted cell to its normal image and forgets it.
		 */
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

		/**
		 * Returns {normal, rollover} for an answer cell using the same index order as mAnswerBackgrounds and
		 * mAnswerBackgroundsOver, or null for an unknown view.
		 */
		private ImageView[] getImageData(final View normal) {
			ImageView normals = null;
			ImageView overs = null;
			switch (normal.getId()) {
			case R.id.layout_training_jubako_answer_1_1:
				normals = mAnswerBackgrounds[0];
				overs = mAnswerBackgroundsOver[0];
				break;
			case R.id.layout_training_jubako_answer_1_2:
				normals = mAnswerBackgrounds[1];
				overs = mAnswerBackgroundsOver[1];
				break;
			case R.id.layout_training_jubako_answer_1_3:
				normals = mAnswerBackgrounds[2];
				overs = mAnswerBackgroundsOver[2];
				break;
			case R.id.layout_training_jubako_answer_2_1:
				normals = mAnswerBackgrounds[3];
				overs = mAnswerBackgroundsOver[3];
				break;
			case R.id.layout_training_jubako_answer_3_1:
				normals = mAnswerBackgrounds[6];
				overs = mAnswerBackgroundsOver[6];
				break;
			case R.id.layout_training_jubako_answer_2_2:
				normals = mAnswerBackgrounds[4];
				overs = mAnswerBackgroundsOver[4];
				break;
			case R.id.layout_training_jubako_answer_3_2:
				normals = mAnswerBackgrounds[7];
				overs = mAnswerBackgroundsOver[7];
				break;
			case R.id.layout_training_jubako_answer_2_3:
				normals = mAnswerBackgrounds[5];
				overs = mAnswerBackgroundsOver[5];
				break;
			case R.id.layout_training_jubako_answer_3_3:
				normals = mAnswerBackgrounds[8];
				overs = mAnswerBackgroundsOver[8];
				break;
			case R.id.layout_training_jubako_answer_4_1:
				normals = mAnswerBackgrounds[9];
				overs = mAnswerBackgroundsOver[9];
				break;
			case R.id.layout_training_jubako_answer_4_2:
				normals = mAnswerBackgrounds[10];
				overs = mAnswerBackgroundsOver[10];
				break;
			case R.id.layout_training_jubako_answer_4_3:
				normals = mAnswerBackgrounds[11];
				overs = mAnswerBackgroundsOver[11];
				break;
			}
			// A missing rollover view is treated like an unknown cell, so the callers skip
			// highlighting.
			if (overs != null) {
				ImageView[] images = { normals, overs };
				return images;
			}
			return null;
		}
	}

	/**
	 * Consumes every long press, so the web view's own long-press handling never runs.
	 */
	private static final class DisableLongClickListener implements View.OnLongClickListener {
		@Override
		public boolean onLongClick(final View v) {
			return true;
		}
	};

	/**
	 * On finger lift, the parent ViewGroup performs a click. Returning true for every event keeps
	 * all touches from the web view itself.
	 */
	private static final class DispatchParentClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(final View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				final ViewParent parent = v.getParent();
				if (parent instanceof ViewGroup) {
					final ViewGroup parentGroup = (ViewGroup) parent;
					parentGroup.performClick();
				}
			}
			return true;
		}
	};

	/**
	 * Ignores the flag and always runs the full reset of choices and answers.
	 */
	@Override
	public void reset(final boolean resetFlag) {
		resetChoiceAndAnswerState();
	}
}
