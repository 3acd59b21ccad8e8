/*
 * Runs one matching exercise page. It loads a training record by id, shows its question image and
 * up to four choice words in web views, and lets the learner tap an answer slot and then a choice
 * to slide that choice onto the slot. Placements live in chosenViews, keyed by answer number, and
 * each choice view is tagged with its choice id. judgeAnswer turns that map into
 * answer-number-to-choice-id pairs and passes them to PatternNormalModel for grading. Moving a
 * choice back and resetting the page both read the starting bounds recorded by the first layout
 * pass after initialize, so they depend on that pass having run.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingNormal;
import com.garrebex.vlj_g_b1.training.database.TrainingNormalChoice;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternNormalFragment extends BasePatternTrainingFragment implements TrainingAnswerDialogListener {

	/**
	 * Becomes true once setupChoiceViewInitialLocations has stored the choice bounds; calls after
	 * that store nothing.
	 */
	private boolean mLocationFlg = false;
	protected static final String DIALOG_KEY_IS_CORRECT = "isCorrect";
	protected static final int DIALOG_ID_TRAINING_ANSWER = 10000;
	/**
	 * Asset folder for question images when TopActivity.sIsPromotion is set; the folder on the
	 * next line is used otherwise.
	 */
	private static final String PATH_IMAGES_TRAINING_NORMAL = "images/training_promotion/";
	private static final String PATH_IMAGES_TRAINING_NORMAL_BIZ = "images/training/normal/";

	private static final int DURATION_ANIMATION_CHOICE = 250;

	private static final String ASSETS_URL_PREFIX = "file:///android_asset/";

	private int mLessonId;
	private int mTrainingId;

	private PatternNormalModel model;

	// 答え画像1
	private View answerImageView1;
	// 答え画像2
	private View answerImageView2;

	private ViewTreeObserver.OnGlobalLayoutListener mLocationListener;

	private View selectedAnswerView;

	// 「選択肢選択済み」Map
	// 選択肢の紐づけ先は、答え画像ではなく答え番号。
	// (View#tagによる選択肢IDの紐づけがあるため)
	@SuppressLint("UseSparseArrays")
	private Map<Integer, View> chosenViews = new HashMap<Integer, View>();

	/**
	 * Bounds of each choice view as {left, top, right, bottom}, used to slide choices back or lay
	 * them back in place.
	 */
	private Map<View, int[]> choiceViewInitialLocations = new HashMap<View, int[]>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Expects arguments holding lessonId, trainingId and page; an int key that is missing
		// reads as 0.
		View view = inflater.inflate(R.layout.fragment_pattern_normal, null);

		Bundle args = getArguments();
		mLessonId = args.getInt("lessonId");
		mTrainingId = args.getInt("trainingId");
		mPage = args.getInt("page");

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		// The page label is one-based, e.g. mPage 0 in a 5-item list shows "1/5".
		String pagerText = String.format("%d/%d", mPage + 1,
				TrainingList1Activity.mList.size());
		TextView pagingTextView = (TextView) findViewById(R.id.text_paging);
		pagingTextView.setText(pagerText);

		initialize();
		
		SharedPreferences mPrefs = getActivity().getSharedPreferences(
				"grammer", 0);
		String lang = mPrefs.getString("select_lang", LangConf
				.getDefalutLang().getLanguage());
		boolean isJapanese =  "ja".equals(lang);

		LocalizationManager mManager = LocalizationManager.getInstance(getActivity());
		// 鉛筆アイコン
		TextView pencilText = (TextView) findViewById(R.id.pencil_text);
		pencilText.setText(mManager.getLocalizedMessageResource("81", lang));

		View touchLayout = getView().findViewById(R.id.touchLayout);
		// Any touch while the wrong-answer frame is visible reverts the page; returning false
		// leaves the touch unconsumed for normal handling.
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

	}

	/**
	 * Loads the record, builds the model and wires up every view. The model must exist before
	 * refreshAnswerViewVisibleState, which reads its answer count. The helper is closed in
	 * finally, including on the early return when the record is missing.
	 */
	protected void initialize() {

		TrainingDatabaseHelper dbHelper = null;
		try {
			dbHelper = new TrainingDatabaseHelper(this.getActivity());

			TrainingNormal training = dbHelper
					.findTrainingNormalByTrainingId(mTrainingId);

			// A missing record ends the host activity instead of showing an empty page.
			if (training == null) {
				LogUtil.w("training not found.");
				this.getActivity().finish();
				return;
			}

			LogUtil.v("trainings = " + training.toString());

			model = new PatternNormalModel(training);

			setupChoiceViews(training);

			View rootView = this.getActivity().getWindow().getDecorView()
					.findViewById(android.R.id.content);
			ViewTreeObserver observer = rootView.getViewTreeObserver();
			// The listener stays until onDestroyView, so it runs on every layout pass. The mLocationFlg
			// guard keeps the first captured positions.
			mLocationListener = new SetupChoiceViewInitialLocationListener();
			observer.addOnGlobalLayoutListener(mLocationListener);

			View answerView1 = findViewById(R.id.layout_answer_1);
			// Answer slot tags are the answer numbers 1 and 2, which selectChoice reads as
			// chosenViews keys.
			answerView1.setTag(Integer.valueOf(1));

			View answerView2 = findViewById(R.id.layout_answer_2);
			answerView2.setTag(Integer.valueOf(2));

			refreshAnswerViewVisibleState();

			answerImageView1 = findViewById(R.id.img_answer_1);
			answerImageView1.setTag(Integer.valueOf(3));
			// On finger-up, touching an answer image makes its parent view the selected slot.
			answerImageView1.setOnTouchListener(new AnswerTouchListener());

			answerImageView2 = findViewById(R.id.img_answer_2);
			answerImageView2.setTag(Integer.valueOf(4));
			answerImageView2.setOnTouchListener(new AnswerTouchListener());

			for (View v : getAllChoiceViews()) {
				v.setOnClickListener(new ChoiceClickListener());
			}

			// A failure to open the image is only logged, so the page still runs without a
			// picture.
			try {
				loadQuestionImage(training.getQuestionImageFile());
			} catch (IOException ioEx) {
				LogUtil.e("failed open image file.", ioEx);
			}

			mAnswerImageFile = training.getAnswerImageFile();
			mAnswerImageVoice = training.getAnswerImageVoice();
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
		}

	}

	/**
	 * Hides all four slots, then fills the i-th slot with the i-th choice's word and tags it with
	 * that choice's id. Slots past the choice count stay invisible, e.g. three choices leave slot
	 * 4 hidden.
	 */
	private void setupChoiceViews(TrainingNormal training) {

		List<Integer> choiceIndexes = new ArrayList<Integer>();
		for (int i = 0; i < training.getChoices().length; ++i) {
			choiceIndexes.add(i);
		}

		WebView choice1 = (WebView) this.findViewById(R.id.web_choice_1);
		WebView choice2 = (WebView) this.findViewById(R.id.web_choice_2);
		WebView choice3 = (WebView) this.findViewById(R.id.web_choice_3);
		WebView choice4 = (WebView) this.findViewById(R.id.web_choice_4);

		WebView[] choiceWebViews = { choice1, choice2, choice3, choice4 };

		invisibleAllChoiceViews();

		View[] choiceViews = getAllChoiceViews();

		for (int i = 0; i < choiceIndexes.size(); ++i) {

			int index = choiceIndexes.get(i);

			TrainingNormalChoice choice = training.getChoices()[index];
			WebView choiceWebView = choiceWebViews[i];
			setupChoiceWebView(choiceWebView, choice.getWord());

			View choiceView = choiceViews[i];
			choiceView.setTag(Integer.valueOf(choice.getId()));
			choiceView.setVisibility(View.VISIBLE);
		}
	}

	private void setupChoiceWebView(WebView choiceWebView, String choiceText) {

		String html = createChoiceHtml(choiceText);

		choiceWebView.loadDataWithBaseURL(ASSETS_URL_PREFIX, html,
				"text/html", "UTF-8", null);
		choiceWebView.setBackgroundColor(Color.TRANSPARENT);
		// Long presses are consumed, and touches are forwarded so that a tap on the text acts as a
		// click on the parent view.
		choiceWebView.setOnLongClickListener(new DisableLongClickListener());
		choiceWebView.setOnTouchListener(new DispatchParentClickListener());
	}

	/**
	 * Builds the page by joining the template's lines with no separator, and puts the choice text
	 * in place of any line that is exactly __CHOICE_TEXT__. For example, the lines <p>,
	 * __CHOICE_TEXT__ and </p> with "go" give <p>go</p>. The text is inserted as raw HTML, and a
	 * read failure returns an empty string.
	 */
	private String createChoiceHtml(String choiceString) {

		BufferedReader reader = null;

		try {

			InputStream fin = this.getActivity().getAssets()
					.open("choice_template.html");

			reader = new BufferedReader(new InputStreamReader(fin,
					Charset.forName("UTF-8")));

			StringBuilder sb = new StringBuilder();
			String line;

			while ((line = reader.readLine()) != null) {

				if (line.equals("__CHOICE_TEXT__")) {
					sb.append(choiceString);
				} else {
					sb.append(line);
				}
			}

			return sb.toString();

		} catch (IOException e) {
			LogUtil.e("failed read template file.", e);
			return "";
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtil.e("failed close template file.", e);
				}
			}
		}

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ImageView image = (ImageView)findViewById(R.id.image_training_question);
		image.setImageDrawable(null);
		// Removes the listener from the same content view it was added to in initialize; left in
		// place, it would go on firing on the activity's layout passes.
		if (mLocationListener != null) {
			getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
					.getViewTreeObserver().removeGlobalOnLayoutListener(mLocationListener);
			mLocationListener = null;
		}
	}

	public void onClickComment(View v) {
	}

	private void setSelectedAnswerView(View answerView) {
		selectedAnswerView = answerView;
	}

	private View getSelectedAnswerView() {
		return selectedAnswerView;
	}

	/**
	 * Returns the answer number the choice sits on, or 0 when it is not placed. Answer numbers
	 * start at 1, so 0 never matches a real slot.
	 */
	private int getChosenViewAnswerNo(View choice) {

		for (Integer answerNo : chosenViews.keySet()) {
			if (choice == chosenViews.get(answerNo)) {
				return answerNo;
			}
		}
		return 0;
	}

	private int[] getChoiceInitialLocation(View v) {
		return choiceViewInitialLocations.get(v);
	}

	private void selectAnswer(int answerNo, View choice) {
		chosenViews.put(answerNo, choice);
	}

	private void cancelAnswer(int answerNo) {
		chosenViews.remove(answerNo);
	}

	private View getAnsweredChoiceView(int answerNo) {
		return chosenViews.get(answerNo);
	}

	/**
	 * The stream is closed in finally even if decoding fails. A failure to open throws before the
	 * try, so there is nothing to close in that case.
	 */
	private void loadQuestionImage(String fileName) throws IOException {

		InputStream in = null;
		
		if (TopActivity.sIsPromotion) {
			in = getActivity()
				.getAssets().open(
						 PATH_IMAGES_TRAINING_NORMAL + fileName);	
		}
		else {
			in = getActivity()
				.getAssets().open(
						 PATH_IMAGES_TRAINING_NORMAL_BIZ + fileName);	
		}

		try {
			Bitmap image = BitmapFactory.decodeStream(in);
			ImageView questionImage = (ImageView) findViewById(R.id.image_training_question);
			questionImage.setImageBitmap(image);
		} finally {
			in.close();
		}
	}

	private View[] getAllChoiceViews() {

		View choice1 = findViewById(R.id.layout_choice_1);
		View choice2 = findViewById(R.id.layout_choice_2);
		View choice3 = findViewById(R.id.layout_choice_3);
		View choice4 = findViewById(R.id.layout_choice_4);

		return new View[] { choice1, choice2, choice3, choice4 };
	}

	private void setupChoiceViewInitialLocations() {

		if (!mLocationFlg) {
			for (View v : getAllChoiceViews()) {
				choiceViewInitialLocations.put(v, getViewLocations(v));
			}
			mLocationFlg = true;
		}
	}

	private void invisibleAllChoiceViews() {
		for (View v : getAllChoiceViews()) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	private int[] getViewLocations(View v) {

		int[] location = { v.getLeft(), v.getTop(), v.getRight(), v.getBottom() };

		return location;
	}

	/**
	 * Needs the recorded initial bounds; slides the choice back to its stored left and top.
	 */
	private void moveChoiceToInitialLocation(View choice) {

		int[] location = getChoiceInitialLocation(choice);
		int toX = location[0];
		int toY = location[1];

		moveChoice(choice, toX, toY);
	}

	/**
	 * The target is the selected slot's left and top; nothing happens while the choice is already
	 * animating.
	 */
	private void moveChoiceToCurrentAnswer(View choice) {

		if (choice.getAnimation() == null) {
			int toX = selectedAnswerView.getLeft();
			int toY = selectedAnswerView.getTop();

			moveChoice(choice, toX, toY);
		}
	}

	/**
	 * TranslateAnimation takes offsets from the current spot, e.g. moving from (40, 300) to (200,
	 * 120) animates by (160, -180). A running animation blocks a new move, so repeated taps cannot
	 * stack slides. The final coordinates go to ChoiceAnimationListener.
	 */
	private void moveChoice(final View choice, int toX, int toY) {

		if (choice.getAnimation() != null) {
			LogUtil.d("ignore moveChoice.");
			return;
		}

		int fromX = choice.getLeft();
		int fromY = choice.getTop();

		LogUtil.d(String.format(
				"moveChoice: fromX = %d, toX = %d, fromY = %d, toY = %d",
				fromX, toX, fromY, toY));

		TranslateAnimation ani = new TranslateAnimation(0.0F,
				toX - fromX, 0.0F, toY - fromY);

		ani.setAnimationListener(new ChoiceAnimationListener(choice, toX, toY));

		ani.setDuration(DURATION_ANIMATION_CHOICE);

		choice.layout(choice.getLeft(), choice.getTop() + 1,
				choice.getLeft()
				+ choice.getWidth(), choice.getTop() + 1 + choice.getHeight());

		choice.startAnimation(ani);
	}

	/**
	 * Grades only when every answer slot holds a choice, so a partly filled board counts as wrong.
	 * The result is stored for the lesson either way.
	 */
	public void judgeAnswer() {

		boolean isCorrect = false;

		if (model.getAnswerCount() == chosenViews.size()) {

			// Maps each answer number to the choice id in the placed view's tag, e.g. {1 -> 12, 2
			// -> 7}.
			Map<Integer, Integer> answer = new HashMap<Integer, Integer>();

			for (Map.Entry<Integer, View> e : chosenViews.entrySet()) {
				answer.put(e.getKey(), (Integer) e.getValue().getTag());
			}

			isCorrect = model.judge(answer);
		}

		if (isCorrect) {
			innerCorrect();
		} else {
			innerNotCorrect();
		}

		storeTrainingMemorization(mLessonId, mTrainingId, isCorrect);
	}

	/**
	 * Relies on the bounds recorded by the first layout pass. It lays every choice straight back
	 * without animation, then calls firstView.
	 */
	public void resetChoiceAndAnswerState() {

		if (selectedAnswerView != null) {
			selectedAnswerView.clearFocus();
			selectedAnswerView = null;
		}
		chosenViews.clear();
		for (View choice : getAllChoiceViews()) {
			int[] initialLocation = choiceViewInitialLocations.get(choice);
			choice.layout(initialLocation[0], initialLocation[1],
					initialLocation[2], initialLocation[3]);
		}

		firstView();
	}

	private void refreshAnswerViewVisibleState() {

		View answerView1 = findViewById(R.id.layout_answer_1);
		View answerView2 = findViewById(R.id.layout_answer_2);

		answerView1.setVisibility(View.VISIBLE);
		answerView2.setVisibility(View.VISIBLE);

		// One answer or none hides the second slot; the first slot is always shown.
		if (model.getAnswerCount() <= 1) {
			answerView2.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		SharedPreferences mPrefs = getActivity().getSharedPreferences(
				"grammer", 0);
		String lang = mPrefs.getString("select_lang", LangConf
				.getDefalutLang().getLanguage());
		boolean isJapanese =  "ja".equals(lang);

		LocalizationManager mManager = LocalizationManager.getInstance(getActivity());

		// 鉛筆アイコン
		ImageView subtitleImageView = (ImageView) findViewById(R.id.image_pencil);
		TextView subtitleTextView = (TextView) findViewById(R.id.pencil_text);
		
		// Japanese shows the subtitle as an image; other languages show the localized text with
		// the icon on its left.
		if (isJapanese) {
			subtitleImageView.setImageResource(R.drawable.img_training_reibunwo);
			subtitleImageView.setVisibility(View.VISIBLE);
			subtitleTextView.setText("");
			subtitleTextView.setVisibility(TextView.GONE);
		} else {
			subtitleImageView.setVisibility(View.GONE);
			subtitleTextView.setText(mManager.getLocalizedMessageResource("81", lang));
			subtitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_reibunwo_icon, 0, 0, 0);
			subtitleTextView.setVisibility(TextView.VISIBLE);	
		}
		
	}
	
	@Override
	public void reset(boolean resetFlag) {
		resetChoiceAndAnswerState();
	}

	private final class SetupChoiceViewInitialLocationListener implements
			ViewTreeObserver.OnGlobalLayoutListener {

		@Override
		public void onGlobalLayout() {
			setupChoiceViewInitialLocations();
		}
	}

	/**
	 * Returning true consumes long presses on the choice web views.
	 */
	private final class DisableLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {
			return true;
		}
	}

	/**
	 * Consumes every touch on the web view and turns a finger-up into a performClick on its parent
	 * view group.
	 */
	private final class DispatchParentClickListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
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

		private static final String TAG = "AnswerTouchListener";

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				break;

			case MotionEvent.ACTION_MOVE:
				break;

			case MotionEvent.ACTION_UP:
				changeCurrentSelectedAnswer(v);
				break;
			}

			// Returns false so the touch is not consumed; only ACTION_UP does anything.
			return false;
		}

		/**
		 * The parent becomes the selected slot, and selectChoice later reads its tag as the answer
		 * number.
		 */
		private void changeCurrentSelectedAnswer(View v) {
			ViewParent parent = v.getParent();

			setSelectedAnswerView((View) parent);
		}
	}

	private class ChoiceClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			// Taps during a slide are ignored, so placement state and the animation stay in step.
			if (v.getAnimation() != null) {
				LogUtil.d("ignore onClick");
				return;
			}

			selectChoice(v);
		}

		private void selectChoice(View choice) {

			/**
			 * 処理概要
			 * 
			 * 押された選択肢に対し、
			 * 
			 * 1.すでに配置されている場合は、初期配置に戻す。
			 * 
			 * 2.配置されていない場合は、現在選択されている答えがすでに埋まっているかどうか調べる。
			 * 
			 * 3.現在選択されているが埋まっていない場合は、その答えに対して選択肢を配置する。
			 */

			if (getSelectedAnswerView() == null) {
				// 答えがまだ選択されていないので何もしない
				return;
			}

			int choiceViewOnAnswerNo = getChosenViewAnswerNo(choice);

			if (choiceViewOnAnswerNo > 0) {
				moveChoiceToInitialLocation(choice);
				cancelAnswer(choiceViewOnAnswerNo);
			} else {
				// A slot that is already filled ignores further choices; the placed choice must be
				// tapped to free the slot.
				int selectedAnswerNo = (Integer) getSelectedAnswerView().getTag();
				View answerdChoiceView = getAnsweredChoiceView(selectedAnswerNo);

				if (answerdChoiceView == null) {
					moveChoiceToCurrentAnswer(choice);
					selectAnswer(selectedAnswerNo, choice);
				}
			}
		}
	}
}
