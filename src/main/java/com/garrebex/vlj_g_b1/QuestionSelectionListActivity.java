/*
 * Lists the training items of one question format and opens the matching pattern screen for the
 * item the user taps. Each onResume starts a TrainingTask. It queries items for the chapter ids
 * saved in preferences and the format id from the launching intent, hands them to
 * TrainingList1Activity as Row objects, and gives the bean list to the adapter on the UI thread. A
 * tap writes static fields on TrainingList1Activity and BasePatternActivity and then starts a
 * screen for result. Tapping a row's mark icon cycles that item's learned state in the
 * memorization database.
 */
package com.garrebex.vlj_g_b1;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_g_b1.bean.Row;
import com.garrebex.vlj_g_b1.bean.TrainingBean;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.training.BasePatternActivity;
import com.garrebex.vlj_g_b1.training.PatternJubakoActivity;
import com.garrebex.vlj_g_b1.training.PatternNormalActivity;
import com.garrebex.vlj_g_b1.training.PatternTenseActivity;
import com.garrebex.vlj_g_b1.training.PatternUtiYosoActivity;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;
import com.garrebex.vlj_g_b1.util.StringUtil;

import java.util.ArrayList;

public class QuestionSelectionListActivity extends BaseActivity {

    /** 遷移先にわたす問題形式ID */
    protected static final String QUESTION_FORMAT_ID = "question_format_id";

    /** ヘッダパラメータ */
    protected static final String HEADER_PARENT_TITLE = "header_parent_title";
    protected static final String HEADER_CHILD_TITLE = "header_child_title";
    /**
     * Format id from the launching intent; it is used as the query filter and is copied into
     * TrainingList1Activity.questionFormatId on tap.
     */
    private String mQuestionFormatId;
    /**
     * Chapter ids read from the SELECT_CHAPTER_ID preference, with "" when unset, and passed
     * unchanged to getTraining.
     */
    private String mChapterIds;
    /**
     * Category id from the intent, 1 when the extra is absent; it is forwarded to whichever
     * pattern screen is opened.
     */
    private long mCategoryId;

    /** リストビュー */
    private ListView mListView;
    /** リスト */
    private ArrayList<TrainingBean> mList;
    /** リストビューワークスレッド */
    private TrainingTask mTask;
    /** アダプター. */
    public TrainingAdapter mAdapter;

    /**
     * Static, so one value is shared by every instance; this class resets it in onCreate and
     * compares it with RESULT_OK when a training screen returns.
     */
    public static int result = 0;
    /**
     * Request code for the pattern screens; onActivityResult only acts on this code.
     */
    public static final int TRAINING = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_selection_list);

        // 選択された章ID取得
        mChapterIds = SPUtils.getString("SELECT_CHAPTER_ID", "");

        Intent intent = getIntent();
        mQuestionFormatId = intent.getStringExtra(QUESTION_FORMAT_ID);
        String parentTitle = intent.getStringExtra(HEADER_PARENT_TITLE);
        String childTitle = intent.getStringExtra(HEADER_CHILD_TITLE);
        TextView headerTxtTitle = (TextView) findViewById(R.id.headerTxtTitle);
        // The header shows "parent child". If either extra is missing, Java string concatenation
        // inserts the text "null". The same header text is read back on tap as the lesson label.
        headerTxtTitle.setText(parentTitle + " " + childTitle);
        mListView = (ListView) findViewById(R.id.wordListView);
        new ColorDrawable(getResources().getColor(R.color.word_check_line));
        // Passing null removes the separator lines between rows.
        mListView.setDivider(null);

        // パラメータ
        mCategoryId = intent.getLongExtra(SelectQuestionActivity.CATEGORY_ID, 1);

        // Clearing the shared flag here stops a value left by an earlier instance from finishing
        // this screen as soon as its first training screen returns.
        result = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume mList is still null and no adapter exists yet. Later resumes empty
        // the old items and notify, so the list shows nothing until the new query finishes.
        if (mList != null) {
            mList.clear();
            mAdapter.notifyDataSetChanged();
        }
        mTask = new TrainingTask();
        // Below API 11, execute() already runs tasks on a pool. From 11 on, execute() runs them
        // one at a time, so the thread-pool executor is named to keep this query from waiting
        // behind other AsyncTasks.
        if (Build.VERSION.SDK_INT < 11) {
            mTask.execute();
        } else {
            mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    }

    private class TrainingTask extends AsyncTask<Void, Void, ArrayList<TrainingBean>> {
        @Override
        protected ArrayList<TrainingBean> doInBackground(Void... params) {
            // The helper is opened and closed within this one background call.
            TrainingDatabaseHelper databaseHelper = new TrainingDatabaseHelper(getApplicationContext());
            ArrayList<TrainingBean> mTrainingList = databaseHelper.getTraining(mChapterIds, mQuestionFormatId);
            databaseHelper.close();
            // This local list is separate from the activity's mList field. It holds Row copies
            // (name, id narrowed to int, type, learned state) for TrainingList1Activity.
            ArrayList<Row> mList = new ArrayList<>();
            for (TrainingBean bean : mTrainingList) {
                Row row = new Row(bean.trainingName, (int)bean.id, bean.type, bean.isLearned);
                mList.add(row);
            }
            TrainingList1Activity.mList = mList;
            return mTrainingList;
        }

        /**
         * Runs on the UI thread. It swaps in the new list before creating or notifying the
         * adapter, because the adapter reads mList directly.
         */
        @Override
        protected void onPostExecute(ArrayList<TrainingBean> result) {
            super.onPostExecute(result);
            final ArrayList<TrainingBean> stringlist = result;
            mList = stringlist;
            if (mAdapter == null) {
                mAdapter = new TrainingAdapter(getApplicationContext());
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            // The listener is set again after every load so that it captures this load's list. A
            // position therefore always indexes the same list the adapter shows.
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                    TrainingBean bean = stringlist.get(position);

                    TextView headerTxtTitle = (TextView) findViewById(R.id.headerTxtTitle);
                    TrainingList1Activity.lessonNo = headerTxtTitle.getText().toString();
                    TrainingList1Activity.questionFormatId = mQuestionFormatId;
                    Intent intent = null;
                    // Types 1 to 4 choose the pattern screen. Any other type leaves intent null,
                    // so the tap does nothing.
                    switch (bean.type) {
                    case 1:
                        intent = new Intent(getApplicationContext(), PatternNormalActivity.class);
                        break;
                    case 2:
                        intent = new Intent(getApplicationContext(), PatternTenseActivity.class);
                        break;
                    case 3:
                        intent = new Intent(getApplicationContext(), PatternJubakoActivity.class);
                        break;
                    case 4:
                        intent = new Intent(getApplicationContext(), PatternUtiYosoActivity.class);
                        break;
                    }
                    if (intent != null) {
                        intent.putExtra(SelectQuestionActivity.CATEGORY_ID, mCategoryId);
                        // The tapped index is handed to the pattern screen through a static field,
                        // not an extra.
                        BasePatternActivity.sTrainingCurrent = position;
                        startActivityForResult(intent, TRAINING);
                    }
                }
            });

        }
    }

    private static class ViewHolder {
        TextView rowTxtId;
        TextView rowTxt;
    }

    /**
     * Reads the outer mList on every call, so replacing that field plus notifyDataSetChanged is
     * enough to refresh the rows. Item ids are simply positions.
     */
    private class TrainingAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        public TrainingAdapter(Context context) {
            inflater = LayoutInflater.from(context);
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;
            final TrainingBean data = (TrainingBean)getItem(position);
            ViewHolder holder;
            // Inflates a row only when there is no recycled view. A recycled row reuses the
            // TextViews cached in its ViewHolder tag.
            if (v == null) {
                v = inflater.inflate(R.layout.row_ex_child2, null);
                holder = new ViewHolder();
                holder.rowTxt = (TextView) v.findViewById(R.id.rowTxt);
                holder.rowTxtId = (TextView) v.findViewById(R.id.rowTxtId);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // Rows alternate colours by parity. For example, position 3 (binary ...1) gets the odd
            // colour and position 4 gets the even colour.
            if (1 == (position & 1)) {
                v.setBackgroundResource(R.color.training_list_odd_item);
            } else {
                v.setBackgroundResource(R.color.training_list_even_item);
            }
            if (position == 0) {
                v.setBackgroundResource(R.color.training_list_even_item);
            }

            // The item name goes into rowTxtId. rowTxt is made INVISIBLE rather than GONE, so it
            // still takes up layout space.
            holder.rowTxtId.setText(data.trainingName);
            holder.rowTxt.setVisibility(View.INVISIBLE);

            ImageView star = (ImageView)v.findViewById(R.id.rowImgStar);

            // The icon has three states. LEARNED_ON shows correct, LEARNED_OFF shows incorrect,
            // and any other value shows not yet.
            if (data.isLearned == GrammarMemorization.LEARNED_ON) {
                star.setImageResource(R.drawable.img_common_correct);
            } else if (data.isLearned == GrammarMemorization.LEARNED_OFF) {
                star.setImageResource(R.drawable.img_common_incorrect);
            } else {
                star.setImageResource(R.drawable.img_common_yet);
            }

            // The listener is attached again on every bind so it captures the bean now shown in
            // this possibly recycled row.
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When the answer_histry setting is empty or "0", taps on the mark are ignored
                    // and nothing is written.
                    String answerHistryMode = getSPKeyValueString("answer_histry");
                    if (StringUtil.isEmpty(answerHistryMode) || answerHistryMode.equals("0")) {
                        return;
                    }

                    TrainingMemorizationDatabaseHelper memoHelper = null;
                    try {
                        memoHelper = new TrainingMemorizationDatabaseHelper(getApplicationContext());
                        final GrammarMemorization grammer =
                                memoHelper.findGrammarMemorizationByTraining(
                                        (int) data.lessonId, (int) data.id);
                        int isLearnedNew = GrammarMemorization.LEARNED_ON;
                        // With no stored record, a new one is inserted as LEARNED_ON. An existing
                        // record cycles ON → OFF → NON → ON, and any other stored value becomes
                        // ON. The result is then written through both replace calls.
                        if (grammer == null) {
                            // 学習したを保存
                            memoHelper.insertGrammerMemorization((int) data.lessonId, (int) data.id, isLearnedNew);
                        } else {
                            // 学習状態を順に切り替える
                            if (grammer.getIsLearned() == GrammarMemorization.LEARNED_ON) {
                                isLearnedNew = GrammarMemorization.LEARNED_OFF;
                            } else {
                                if (grammer.getIsLearned() == GrammarMemorization.LEARNED_OFF) {
                                    isLearnedNew = GrammarMemorization.LEARNED_NON;
                                } else {
                                    isLearnedNew = GrammarMemorization.LEARNED_ON;
                                }
                            }
                            grammer.setIsLearned(isLearnedNew);
                            memoHelper.replaceGrammerMemorization(grammer);
                            memoHelper.replaceUserData(grammer);
                        }
                        // The click parameter v is the tapped icon, so only that icon is redrawn.
                        // The bean's isLearned field is not changed here; the list reloads it in
                        // onResume.
                        ImageView star = (ImageView)v;
                        if (isLearnedNew == GrammarMemorization.LEARNED_ON) {
                            star.setImageResource(R.drawable.img_common_correct);
                        } else if (isLearnedNew == GrammarMemorization.LEARNED_OFF) {
                            star.setImageResource(R.drawable.img_common_incorrect);
                        } else {
                            star.setImageResource(R.drawable.img_common_yet);
                        }
                    } finally {
                        // Runs even if a database call throws, so the helper is always closed once
                        // it has been created.
                        if (memoHelper != null) {
                            memoHelper.close();
                        }
                    }
                }
            });
            return v;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
          case TRAINING:
              // The resultCode from the pattern screen is not checked. Only the shared static flag
              // decides whether this screen closes as well.
              if (result == RESULT_OK) {
                  finish();
              }
              break;
        }
    }
}
