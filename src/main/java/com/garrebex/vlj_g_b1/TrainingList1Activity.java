/*
 * Shows the training exercises of one lesson as a list, each row marked with its stored learned
 * state. onCreate turns the inherited strLessonId into lessonId, builds the header from the lesson
 * record and hides the tab bar and advertisement unless TopActivity.sIsPromotion is set. On every
 * onResume, setList rebuilds the static mList from the training and memorization databases, and
 * ListAdapter reads that list to draw rows. Tapping a row starts one of four pattern activities
 * chosen by the row type, and tapping a row's star cycles its learned state in the database. The
 * static lessonId, lessonNo and result fields are shared with other screens; result is reset in
 * onCreate and checked when a training returns.
 */
package com.garrebex.vlj_g_b1;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_g_b1.bean.Row;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.database.Lesson;
import com.garrebex.vlj_g_b1.database.LessonDatabaseHelper;
import com.garrebex.vlj_g_b1.training.BasePatternActivity;
import com.garrebex.vlj_g_b1.training.PatternJubakoActivity;
import com.garrebex.vlj_g_b1.training.PatternNormalActivity;
import com.garrebex.vlj_g_b1.training.PatternTenseActivity;
import com.garrebex.vlj_g_b1.training.PatternUtiYosoActivity;
import com.garrebex.vlj_g_b1.training.database.Training;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;
import com.garrebex.vlj_g_b1.util.StringUtil;
import com.garrebex.vlj_g_b1.view.AdvertisementView;

import java.util.ArrayList;
import java.util.List;

public class TrainingList1Activity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Created on the first setList call and reused afterwards, so later calls only notify it of
	 * changes.
	 */
	private ListAdapter mAdapter;

	/**
	 * Static and rebuilt on every resume; the adapter and onItemClick index into it by list
	 * position.
	 */
	public static List<Row> mList;
	ListView listView;

	protected static String questionFormatId;

	public static int lessonId = -1;
	public static String lessonNo = "";
	/**
	 * Reset to 0 in onCreate; onActivityResult finishes this screen only when another screen has
	 * set it to RESULT_OK.
	 */
	public static int result = 0;

	public static final String EXTRA_KEY_LESSON_ID = "lesson_id";

	/**
	 * Request code for the pattern activities, matched again in onActivityResult.
	 */
	public static final int TRAINING = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training_list1);
        if(!TopActivity.sIsPromotion){

            findViewById(R.id.includeTab).setVisibility(View.GONE);

        }
		// The right tab is this training screen itself (onResume gives it the selected drawable),
		// so clicks on it are disabled.
		FrameButtonPlus chBtnRight = (FrameButtonPlus) findViewById(R.id.falamelayoutChBtnRight);
		chBtnRight.setOnClickListener(null);
		chBtnRight.setClickable(false);

		// A non-numeric lesson id becomes -1, which takes the finish branch below.
		try {
			lessonId = Integer.parseInt(strLessonId);
		} catch (NumberFormatException e) {
			lessonId = -1;
		}
		if (lessonId < 0) {
			finish();
		} else {
			LessonDatabaseHelper lessonDbHelper = null;
			try {
				lessonDbHelper = new LessonDatabaseHelper(
						getApplicationContext());
				Lesson lesson = lessonDbHelper.findLessonByLessonId(lessonId);

				// lessonNo keeps the bare lesson number; the header joins it to the name, e.g. "3"
				// and "Verbs" give "3 Verbs", while an empty number gives just "Verbs".
				String lessonName = lesson.getLessonNo();
				lessonNo = lessonName;
				if (TextUtils.isEmpty(lessonName))
					lessonName = lesson.getName();
				else
					lessonName = lessonName + " " + lesson.getName();
				setHeader(lessonName, true, true, false, 0);
			} finally {
				if (lessonDbHelper != null) {
					lessonDbHelper.close();
				}
			}

			setTransitionTalk(ActivityTransition.LEFT);
			setTransitionLearning(ActivityTransition.LEFT);

			AdvertisementView adView = (AdvertisementView) findViewById(R.id.trainigAdView);
            if(!TopActivity.sIsPromotion){
                adView.setVisibility(View.GONE);
            }

			adView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(),
							LinkActivity.class);
					startActivity(intent);
				}
			});

			result = 0;
		}
	}

	/**
	 * Reads the trainings of lessonId, pairs each with its memorization record, and fills a new
	 * mList. Both database helpers are closed in the finally block even if a query fails.
	 */
	private void setList() {

		TrainingDatabaseHelper dbHelper = null;
		TrainingMemorizationDatabaseHelper memorizatioDatabaseHelper = null;
		try {
			dbHelper = new TrainingDatabaseHelper(getApplicationContext());
			memorizatioDatabaseHelper = new TrainingMemorizationDatabaseHelper(
					getApplicationContext());

			Training[] trainings = dbHelper.findTrainingByLesson(lessonId);

			listView = (ListView) findViewById(R.id.listView1);
			mList = new ArrayList<Row>();

			for (Training training : trainings) {

				String trainingName;

				// The row title uses the English training name unless Japanese is selected.
				if (!isSelectedJapanese()) {// English
					trainingName = training.getTrainingNameE();
				} else {
					trainingName = training.getTrainingName();
				}

				GrammarMemorization memorization = memorizatioDatabaseHelper
						.findGrammarMemorizationByTraining(
								training.getLessonId(), training.getId());
				// A training with no memorization record is stored with a learned value of 0.
				int isLearned = memorization == null ? 0 : memorization
						.getIsLearned();

				mList.add(new Row(trainingName, training.getId(), training
						.getType(), isLearned));
			}
			// ListAdapter reads the static mList on every call, so assigning a new list above is
			// picked up by notifyDataSetChanged without building a new adapter.
			if (mAdapter == null) {
				mAdapter = new ListAdapter(this);
				listView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
			listView.setOnItemClickListener(this);
		} finally {
			if (dbHelper != null) {
				dbHelper.close();
			}
			if (memorizatioDatabaseHelper != null) {
				memorizatioDatabaseHelper.close();
			}
		}
	}

	/**
	 * Restyles the three tab buttons for the selected language and then reloads the list. The
	 * reload happens here, not only in onCreate, so that learned states changed in a training
	 * screen show up on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		FrameButtonPlus chButtonLeft, chButtonCentor, chButtonRight;

		chButtonLeft = (FrameButtonPlus) findViewById(R.id.flamelayoutchBtnLeft);
		chButtonCentor = (FrameButtonPlus) findViewById(R.id.flamelayoutchBtnCentor);
		chButtonRight = (FrameButtonPlus) findViewById(R.id.falamelayoutChBtnRight);

		TextView chBtnLeftText = (TextView) findViewById(R.id.chBtnLefttext);
		TextView chBtnCentorText = (TextView) findViewById(R.id.chBtnCentorText);
		TextView chBtnRightText = (TextView) findViewById(R.id.chBtnRightText);

		if (isSelectedJapanese()) {
			chButtonLeft.setBackgroundResource(R.drawable.btn_kaiwabun_normal_j);
			chButtonCentor
					.setBackgroundResource(R.drawable.btn_gakusyukoumoku_normal_j);
			chButtonRight.setBackgroundResource(R.drawable.btn_traning_selected_j);

			chBtnLeftText.setVisibility(View.GONE);
			chBtnCentorText.setVisibility(View.GONE);
			chBtnRightText.setVisibility(View.GONE);
		} else {
			chButtonLeft.setBackgroundResource(R.drawable.btn_kaiwabun_normal_e);
			chButtonCentor
					.setBackgroundResource(R.drawable.btn_gakusyukoumoku_normal_e);
			chButtonRight
					.setBackgroundResource(R.drawable.btn_traning_selected_e);

			// Only English mode shows the text labels over the tab buttons; Japanese mode hides
			// them.
			chBtnLeftText.setVisibility(View.VISIBLE);
			chBtnCentorText.setVisibility(View.VISIBLE);
			chBtnRightText.setVisibility(View.VISIBLE);

			chBtnLeftText.setText(getLocalizedResourceString("77"));
			chBtnCentorText.setText(getLocalizedResourceString("78"));
			chBtnRightText.setText(getLocalizedResourceString("79"));
		}
		// The old list is emptied before setList assigns a new one.
		if (mList != null) {
			mList.clear();
		}

		setList();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * タブ「戻る」押下処理
	 * 
	 * @param view
	 */
	@Override
	public void onClickBackBtn(View view) {
        if(TopActivity.sIsPromotion){
            Intent intent = new Intent(this, LessonSelectionActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

		this.transitionAnimation(ActivityTransition.LEFT);

		this.finish();
	}

	@Override
	public void onClickBack(View view) {
		onClickBackBtn(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// The hardware back key runs the same path as the back tab and consumes the event; other
		// keys go to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onClickBackBtn(null);
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private static class ViewHolder {
		TextView questionText;
	}

	private class ListAdapter extends BaseAdapter {
		private boolean[] checked;
		private Context context;

		public ListAdapter(Context context) {
			this.context = context;
			// The array is sized from mList.size() when the adapter is built.
			checked = new boolean[getCount()];
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final Row row = (Row) getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.training_list1_row, null);
			}

			// set initial value for odd item to be highlight
			if (1 == (position & 1)) {
				convertView.setBackgroundResource(R.color.training_list_odd_item);

			} else {
				convertView.setBackgroundResource(R.color.training_list_even_item);
			}
			// always set background for zero row to be even item
			if (position == 0) {
				convertView.setBackgroundResource(R.color.training_list_even_item);
			}

			ViewHolder holder = new ViewHolder();
			holder.questionText = (TextView) convertView.findViewById(R.id.questionText);
			holder.questionText.setText(row.getQuestion());
			// Each row's icon shows its stored state: LEARNED_ON gives the correct image,
			// LEARNED_OFF the incorrect image, and any other value the not-yet image.
			checked[position] = true;

			ImageView star = (ImageView) convertView.findViewById(R.id.rowImgStar);
			if (row.getIsLearned() == GrammarMemorization.LEARNED_ON) {
				star.setImageResource(R.drawable.img_common_correct);
			} else if (row.getIsLearned() == GrammarMemorization.LEARNED_OFF) {
				star.setImageResource(R.drawable.img_common_incorrect);
			} else {
				star.setImageResource(R.drawable.img_common_yet);
			}
			star.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					String answerHistryMode = getSPKeyValueString("answer_histry");

					// Star taps change nothing unless the answer_histry preference is set to a
					// value other than "0".
					if (!StringUtil.isEmpty(answerHistryMode)
							&& !answerHistryMode.equals("0")) {
						TrainingMemorizationDatabaseHelper dbHelper = null;
						try {
							dbHelper = new TrainingMemorizationDatabaseHelper(
									getApplicationContext());

							GrammarMemorization memorization = dbHelper
									.findGrammarMemorizationByTraining(lessonId,
											row.getTrainingId());
							// A star tap cycles the state: no record inserts LEARNED_ON, ON
							// becomes OFF, OFF becomes LEARNED_NON, and any other value goes back
							// to ON. Updates write both the memorization record and the user data.
							int isLearned = GrammarMemorization.LEARNED_ON;
							if (memorization == null) {
								dbHelper.insertGrammerMemorization(lessonId,
										row.getTrainingId(), isLearned);
							} else {
								if (memorization.getIsLearned() == GrammarMemorization.LEARNED_ON) {
									isLearned = GrammarMemorization.LEARNED_OFF;
								} else if (memorization.getIsLearned() == GrammarMemorization.LEARNED_OFF) {
									isLearned = GrammarMemorization.LEARNED_NON;
								}

								memorization.setIsLearned(isLearned);

								dbHelper.replaceGrammerMemorization(memorization);
								dbHelper.replaceUserData(memorization);
							}
							// Only the tapped icon is redrawn; the Row in mList keeps its old
							// value until the next onResume rebuilds the list.
							ImageView img = (ImageView) v;
							if (isLearned == GrammarMemorization.LEARNED_ON) {
								img.setImageResource(R.drawable.img_common_correct);
							} else if (isLearned == GrammarMemorization.LEARNED_OFF) {
								img.setImageResource(R.drawable.img_common_incorrect);
							} else {
								img.setImageResource(R.drawable.img_common_yet);
							}
						} finally {
							if (dbHelper != null) {
								dbHelper.close();
							}
						}
					}

				}
			});
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = null;
		// Row types 1 to 4 pick the pattern activity. Any other type leaves the intent null, so
		// the tap does nothing.
		switch (mList.get(position).getType()) {
		case 1:
			intent = new Intent(getApplicationContext(),
					PatternNormalActivity.class);
			break;
		case 2:
			intent = new Intent(getApplicationContext(),
					PatternTenseActivity.class);
			break;
		case 3:
			intent = new Intent(getApplicationContext(),
					PatternJubakoActivity.class);
			break;
		case 4:
			intent = new Intent(getApplicationContext(),
					PatternUtiYosoActivity.class);
			break;

		default:
			break;
		}

		if (intent != null) {
			// The list position is passed through a static field, not through the intent, so it
			// must be set before the activity starts.
			BasePatternActivity.sTrainingCurrent = position;

			startActivityForResult(intent, TRAINING);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent data) {
		super.onActivityResult(requestCode, responseCode, data);

		// The check uses the static result field, not responseCode, so a training screen closes
		// this list by setting result to RESULT_OK.
		if (requestCode == TRAINING && result == RESULT_OK) {
			finish();
		}
	}
}
