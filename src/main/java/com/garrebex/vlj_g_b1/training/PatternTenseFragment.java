/*
 * Runs one page of a drag-and-drop conjugation drill. It loads a TrainingTense record by the
 * training id in the arguments, draws per-slot tense images for the record's part-of-speech type,
 * and lays out draggable choice words under up to seven answer slots. Each answer view carries two
 * view tags, a fixed answer number and the id of the choice currently dropped on it, and those
 * tags are the only answer state. The drop listener writes them, and judgeAnswer reads them back
 * into a map that PatternTenseModel checks. onActivityCreated must run before any drag or judging,
 * since it builds the model, the image arrays and the tags; onResume then restyles the title and
 * answer area for the saved display language.
 */
package com.garrebex.vlj_g_b1.training;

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
import com.garrebex.vlj_g_b1.training.database.TrainingTense;
import com.garrebex.vlj_g_b1.training.database.TrainingTenseChoice;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PatternTenseFragment extends BasePatternTrainingFragment implements TrainingAnswerDialogListener {

    /**
     * Choice id put on the fifth answer view when that slot holds no real answer. judgeAnswer
     * skips any view carrying this value, so the slot never counts toward the answer total.
     */
    private int DUMMY_NUM_TAG = 60000;
    private int mLessonId;
    private int mTrainingId;
    /**
     * Built from training in onActivityCreated. It supplies the expected answer count and the
     * judge that judgeAnswer uses.
     */
    private PatternTenseModel model;
    private TrainingTense training;
    /**
     * Paired with mTensesO by index 0 to 6, one entry per slot number minus one. This holds the
     * normal image; mTensesO holds the image shown while a choice is dragged over that slot. Both
     * arrays are filled by setTenseImages and read by getImageData.
     */
    private ImageView[] mTenses;
    private ImageView[] mTensesO;
    /**
     * Static, so one value is shared by every instance of this fragment; setTenseImages overwrites
     * it from each page's record.
     */
    private static int sHinshiType;
    /**
     * Layout params each choice view had when the page was set up, keyed by the view itself.
     */
    private Map<View, ViewGroup.LayoutParams> choiceViewInitialLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();

    protected static final int DIALOG_ID_TRAINING_ANSWER = 10000;
    protected static final String DIALOG_KEY_IS_CORRECT = "isCorrect";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // レイアウトファイル指定
        View view = inflater.inflate(R.layout.fragment_pattern_tense, null);

        // 引数（パラメータ）の取得
        Bundle args = getArguments();
        // getInt returns 0 for a missing key, so a bundle without trainingId looks up training id
        // 0.
        mLessonId = args.getInt("lessonId");
        mTrainingId = args.getInt("trainingId");
        mPage = args.getInt("page");

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ページ番号の表示を設定
        String pagerText = String.format("%d/%d", mPage + 1, TrainingList1Activity.mList.size());
        TextView pagingTextView = (TextView) findViewById(R.id.text_paging);
        pagingTextView.setText(pagerText);

        // 各ページのIDに、pageIdを設定(各ページを識別するため)
        View testFrameLayout = getView().findViewById(R.id.testFrameLayout);
        // Replaces the layout id, so from here on this frame is found by the page index, not by
        // R.id.testFrameLayout.
        testFrameLayout.setId(mPage);

        // お手つきを記録するためのタッチイベントを追加
        final View touchLayout = getView().findViewById(R.id.touchLayout);
        // A touch counts as a slip only while the failure frame is showing. Returning false leaves
        // the event unconsumed, so the views beneath still receive it.
        touchLayout.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View resultNGFrameLayout = getView().findViewById(R.id.resultNGFrameLayout);
                if(resultNGFrameLayout.getVisibility() == View.VISIBLE){
                    //>> お手つきを記録
                    revert();
                }
                return false;
            }
        });

        // The finally block closes the helper on every exit, including the early return when no
        // record matches.
        TrainingDatabaseHelper dbHelper = null;
        try {
            dbHelper = new TrainingDatabaseHelper(getActivity());
            training = dbHelper.findTrainingTenseByTrainingId(mTrainingId);
            if(training == null){
                LogUtil.w("training not found.");
                // Without a record none of the setup below can run, so the whole activity is
                // finished instead of showing an empty page.
                getActivity().finish();
                return;
            }

            LogUtil.v("trainings = " + training.toString());

            model = new PatternTenseModel(training);

            View[] answerViews = getAllAnswerViews();

            // set tense image
            setTenseImages(training);
            // The numbers written here, 1 to 7 by array position, become the keys of the map that
            // judgeAnswer passes to the model.
            for (int i = 0; i < answerViews.length; i++) {
                View answerView = answerViews[i];
                // set answer no. into tag
                answerView.setTag(R.id.tag_training_tense_answer_no, i + 1);
            }

            // ChoiceTextView の移動用に answerViews を渡す
            for (ChoiceTextView choice : getAllChoiceViews()) {
                // Each choice gets the page index and every answer view as a drop target. Its own
                // drop listener keeps the answer tags and the drag highlight in step.
                choice.setPosition(mPage);
                choice.setAllAnswerView(answerViews);
                choice.setOnChoiceDropListener(new UpdateAnswerStateListener());

                // 初期の LayoutParams を保持
                choiceViewInitialLayoutParams.put(choice, choice.getLayoutParams());
            }

            // The answer-number tags must already be in place. This call rewrites only the
            // choice-id tags and never touches the answer numbers.
            setTrainingContents();

            // 正解時の画像・音声を設定
            mAnswerImageFile = training.getAnswerImageFile();
            mAnswerImageVoice = training.getAnswerImageVoice();
        } finally {
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }

    /**
     * The array order, not the id suffix, decides each slot's answer number. Index i gets number
     * i+1, so layout 2 is answer 1, layout 4 is answer 2, layout 1 is answer 3, layout 3 is answer
     * 4, and layouts 5 to 7 keep their own numbers.
     */
    private View[] getAllAnswerViews() {
        View answer2 = findViewById(R.id.layout_training_tense_answer_2);
        View answer4 = findViewById(R.id.layout_training_tense_answer_4);
        View answer1 = findViewById(R.id.layout_training_tense_answer_1);
        View answer3 = findViewById(R.id.layout_training_tense_answer_3);
        View answer5 = findViewById(R.id.layout_training_tense_answer_5);
        View answer6 = findViewById(R.id.layout_training_tense_answer_6);
        View answer7 = findViewById(R.id.layout_training_tense_answer_7);
        return new View[]{answer2, answer4, answer1, answer3, answer5, answer6, answer7};
    }

    /**
     * Uses the same order as getAllAnswerViews. An index of answer minus 1 therefore addresses the
     * matching example text and answer view together.
     */
    private TextView[] getAllAnswerExampleViews() {
        TextView example2 = (TextView)findViewById(R.id.text_training_tense_answer_example_2);
        TextView example4 = (TextView)findViewById(R.id.text_training_tense_answer_example_4);
        TextView example1 = (TextView)findViewById(R.id.text_training_tense_answer_example_1);
        TextView example3 = (TextView)findViewById(R.id.text_training_tense_answer_example_3);
        TextView example5 = (TextView)findViewById(R.id.text_training_tense_answer_example_5);
        TextView example6 = (TextView)findViewById(R.id.text_training_tense_answer_example_6);
        TextView example7 = (TextView)findViewById(R.id.text_training_tense_answer_example_7);
        return new TextView[] {example2, example4, example1, example3, example5, example6, example7};
    }

    /**
     * Nine choice slots in reading order, which setupChoiceViews treats as three rows of three.
     */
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
        return new ChoiceTextView[]{choice1, choice2, choice3, choice4, choice5, choice6, choice7, choice8, choice9};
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
     * Matches the choice views index for index. The visible word is written on these placeholders,
     * not on the draggable views.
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
        return new TextView[]{choice1, choice2, choice3, choice4, choice5, choice6, choice7, choice8, choice9};
    }

    /**
     * Order matters. resetChoiceAndAnswerState clears every choice-id tag and puts back the
     * example and sentinel tags, and only then does setupChoiceViews give the visible choices
     * their ids.
     */
    private void setTrainingContents() {
        setupAnswersVisibleState(training);
        setupAnswerExampleViews();
        resetChoiceAndAnswerState();
        setupChoiceViews(training);
    }

    /**
     * Each slot's layout is shown when the record's flag for it equals 1. Slot 5 follows its own
     * rule for adjectives.
     */
    private void setupAnswersVisibleState(TrainingTense training) {
        setupAnswerVisible(findViewById(R.id.layout_training_tense_answer_1), training.getAnswer1());
        setupAnswerVisible(findViewById(R.id.layout_training_tense_answer_2), training.getAnswer2());
        setupAnswerVisible(findViewById(R.id.layout_training_tense_answer_3), training.getAnswer3());
        setupAnswerVisible(findViewById(R.id.layout_training_tense_answer_4), training.getAnswer4());
        setupAnswerVisibleForFive(findViewById(R.id.layout_training_tense_answer_5), training.getAnswer5(), training.getHinshiType());
        setupAnswerVisible(findViewById(R.id.layout_training_tense_answer_6), training.getAnswer6());
        setupAnswerVisible(findViewById(R.id.layout_training_tense_answer_7), training.getAnswer7());
    }

    /**
     * Any value other than 1, such as 0 or 2, hides the slot with GONE, so it takes no space in
     * the layout.
     */
    private void setupAnswerVisible(View answerLayout, int trainingAnswer) {
        if (trainingAnswer == 1) {
            answerLayout.setVisibility(View.VISIBLE);
        } else {
            answerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the type is not an adjective, a hidden fifth slot uses INVISIBLE rather than GONE, so
     * it keeps its space and the slots around it do not shift.
     */
    private void setupAnswerVisibleForFive(View answerLayout, int trainingAnswer, int hinshiType) {
        //</ 形容詞の場合、表示状態を変更しない。 >//
        if (TrainingTense.HINSHI_KEIYOUSHI != hinshiType) {
            if (trainingAnswer == 1) {
                answerLayout.setVisibility(View.VISIBLE);
            } else {
                answerLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides every example text. Then, for each pre-filled example choice, it shows the word in
     * slot answer minus 1 and tags that slot's answer view with the choice id, so the slot already
     * counts as filled when judged. An example answer outside 1 to 7 would index past both arrays.
     */
    private void setupAnswerExampleViews() {
        TextView[] exampleViews = getAllAnswerExampleViews();
        for(TextView exampleView : exampleViews) {
            exampleView.setVisibility(View.INVISIBLE);
        }

        View[] answerViews = getAllAnswerViews();

        TrainingTenseChoice[] exampleChoices = filterExampleTrainingTenseChoices(training);
        for(TrainingTenseChoice choice : exampleChoices) {
            TextView exampleView = exampleViews[choice.getAnswer() - 1];
            exampleView.setVisibility(View.VISIBLE);
            exampleView.setText(choice.getWord());

            View answerView = answerViews[choice.getAnswer() - 1];
            answerView.setTag(R.id.tag_training_common_answer_choice_id, choice.getId());
        }
        //</ 形容詞の場合は、タグを置いて答えを合わせる >//
        if (TrainingTense.HINSHI_KEIYOUSHI == training.getHinshiType() || 2 == training.getAnswer5()) {
            answerViews[4].setTag(R.id.tag_training_common_answer_choice_id, DUMMY_NUM_TAG);
        }
    }

    //>> 選択肢を配置 -BEGIN-
    private void setupChoiceViews(TrainingTense training) {
        //</ 選択肢の種類が３以外を選択肢欄に配置 >//
        List<Integer> choiceIndexes = new ArrayList<Integer>();
        int i;
        for (i = 0; i < training.getChoices().length; i++) {
            if (training.getChoices()[i].getType() != 3) {
                choiceIndexes.add(i);
            }
        }

        //選択肢欄の現在の行に配置された文字数.
        int count = 0;
        //増加枠数
        int diff = 0;
        // All nine slots start hidden and only the ones filled below are shown again, so unused
        // slots stay invisible.
        invisibleAllChoiceViews();

        ChoiceTextView[] choiceViews = getAllChoiceViews();
        TextView[] choicePlaceholderViews = getAllChoicePlaceholderViews();

        for (i = 0; i < choiceIndexes.size(); i++) {
            int j = choiceIndexes.get(i);
            TrainingTenseChoice choice = training.getChoices()[j];

            //</ 3枠ごとに新しい行として文字数をリセット >//
            if ( !( 0 == i || 0 != ( i + diff ) % 3 ) ) {
                count = 0;
            }
            //</ 行の文字数が12を超えたら次の枠へずらす >//
            if (15 - 3 < count) {
                diff += 1;
                count =0;
            }
            count += choice.getWord().length();

            //</ Choice View -BEGIN- >//
            ChoiceTextView choiceView = choiceViews[i + diff];
            // Only the id goes on the draggable view; the same slot's placeholder gets the word
            // text below.
            choiceView.setChoiceId(choice.getId());
            choiceView.setVisibility(View.VISIBLE);
            //</ Choice View -END- >//

            //</ Choice Placeholder View -BEGIN- >//
            TextView choicePlaceholderView = choicePlaceholderViews[i + diff];
            choicePlaceholderView.setText(choice.getWord());
            //</ Choice Placeholder View -END- >//
        }
    }

    /**
     * Example choices are type 3 with a nonzero answer slot. A type-3 choice whose answer is 0 is
     * neither shown as an example nor placed among the draggable choices.
     */
    private TrainingTenseChoice[] filterExampleTrainingTenseChoices(TrainingTense training) {
        List<TrainingTenseChoice> examples = new ArrayList<TrainingTenseChoice>();
        for(TrainingTenseChoice choice : training.getChoices()) {
            // 例文
            if (choice.getType() == 3 && choice.getAnswer() != 0) examples.add(choice);
        }
        return examples.toArray(new TrainingTenseChoice[examples.size()]);
    }

    private void invisibleAllChoiceViews() {
        ChoiceTextView[] allChoiceViews = getAllChoiceViews();
        for(ChoiceTextView view : allChoiceViews) {
            view.setVisibility(View.INVISIBLE);
        }
    }
    //<< 選択肢を配置 -END-

    // 回答解除
    private void cancelChoice(ChoiceTextView choice) {
        // Clears the id from every answer view that holds this choice, so after a drop a choice
        // occupies at most one slot. Views holding other ids, or no id, are left alone.
        View[] answers = getAllAnswerViews();
        for (View answer : answers) {
            Object answeredChoiceId = answer.getTag(R.id.tag_training_common_answer_choice_id);
            if (answeredChoiceId != null && answeredChoiceId.equals(choice.getChoiceId())) {
                answer.setTag(R.id.tag_training_common_answer_choice_id, null);
            }
        }
    }

    // 回答選択
    private void selectChoice(ChoiceTextView choice, View answer) {
        // Overwrites any id already on the slot, so the last choice dropped there is the one that
        // gets judged.
        answer.setTag(R.id.tag_training_common_answer_choice_id, choice.getChoiceId());

    }

    /**
     * Public reset path. Each choice view cancels its own answer, every choice-id tag is cleared,
     * the example and sentinel tags are put back, and firstView restores the starting screen. The
     * choice ids set by setupChoiceViews stay unchanged.
     */
    public void resetChoiceAndAnswerState() {
        // reset choice
        for (ChoiceTextView choiceView : getAllChoiceViews()) {
            choiceView.cancelAnswer();
        }

        // reset answer
        View[] answerViews = getAllAnswerViews();
        for (View view : answerViews) {
            view.setTag(R.id.tag_training_common_answer_choice_id, null);
        }

        // set example word hint;
        setupAnswerExampleViews();

        // 初期画面に戻す
        firstView();
    }

    // 回答判定
    public void judgeAnswer() {
        // Maps answer number to choice id for each slot holding a real choice, skipping empty
        // slots and the sentinel. Example slots are included, since their tags hold real choice
        // ids.
        Map<Integer, Integer> answer = new HashMap<Integer, Integer>();
        for (View answerView : getAllAnswerViews()) {
            if (answerView.getTag(R.id.tag_training_common_answer_choice_id) != null
                    && DUMMY_NUM_TAG != Integer.parseInt(answerView.getTag(R.id.tag_training_common_answer_choice_id).toString())){
                int answerNo = (int)answerView.getTag(R.id.tag_training_tense_answer_no);
                int choiceId = (int)answerView.getTag(R.id.tag_training_common_answer_choice_id);
                answer.put(answerNo, choiceId);
            }
        }

        boolean isCorrect = false;
        // A wrong count is judged incorrect without calling the model. For example, with three
        // expected answers and two slots filled, isCorrect stays false.
        if (model.getAnswerCount() == answer.size()) {
            isCorrect = model.judge(answer);
        }

        if(isCorrect) {
            innerCorrect();
        } else {
            innerNotCorrect();
        }

        // Runs after either result display, so both correct and incorrect attempts are recorded
        // for this lesson and training.
        storeTrainingMemorization(mLessonId, mTrainingId, isCorrect);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The language code comes from the "grammer" preferences. With no saved choice, LangConf's
        // default language is used, and only "ja" counts as Japanese.
        SharedPreferences mPrefs = getActivity().getSharedPreferences("grammer", Context.MODE_PRIVATE);
        String lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
        boolean isJapanese = "ja".equals(lang);

        LocalizationManager mManager = LocalizationManager.getInstance(getActivity());

        // title
        ImageView subtitleImageView = (ImageView) findViewById(R.id.image_pencil);
        TextViewAutoResizeFont subtitleTextView = (TextViewAutoResizeFont) findViewById(R.id.pencil_text);
        // Japanese shows the title image and hides the text. Any other language hides the image
        // and shows the localized message for key "83", with the drag icon drawn at its left.
        if (isJapanese) {
            subtitleImageView.setImageResource(R.drawable.img_training_utiyoso_title);
            subtitleImageView.setVisibility(View.VISIBLE);
            subtitleTextView.setText("");
            subtitleTextView.setVisibility(View.GONE);
        } else {
            subtitleImageView.setVisibility(View.GONE);
            subtitleTextView.setText(mManager.getLocalizedMessageResource("83", lang));
            subtitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon,0,0,0);
            subtitleTextView.setVisibility(View.VISIBLE);
        }

        // answer blank
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.layout_training_tense_answer);
        TextView wordText = (TextView) findViewById(R.id.word_text);
        // The answer area background and the extra word label switch the same way. Since this runs
        // on every resume, a language change made elsewhere is applied when the page returns.
        if (isJapanese) {
            layout.setBackgroundResource(R.drawable.answer);
            wordText.setText("");
            wordText.setVisibility(View.GONE);
        } else {
            layout.setBackgroundResource(R.drawable.answer_e);
            wordText.setText(mManager.getLocalizedMessageResource("84", lang));
            wordText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the normal and highlighted image view of each slot by slot number minus one, then
     * sets their drawables by part-of-speech type. Any other type reaches the empty default and
     * keeps the layout's own images.
     */
    private void setTenseImages(TrainingTense training) {
        ImageView tense1 = (ImageView) findViewById(R.id.image_training_tense_answer_1);
        ImageView tense2 = (ImageView) findViewById(R.id.image_training_tense_2);
        ImageView tense3 = (ImageView) findViewById(R.id.image_training_tense_answer_3);
        ImageView tense4 = (ImageView) findViewById(R.id.image_training_tense_4);
        ImageView tense5 = (ImageView) findViewById(R.id.image_training_tense_5);
        ImageView tense6 = (ImageView) findViewById(R.id.image_training_tense_6);
        ImageView tense7 = (ImageView) findViewById(R.id.image_training_tense_7);

        ImageView tense1o = (ImageView) findViewById(R.id.image_training_tense_answer_1o);
        ImageView tense2o = (ImageView) findViewById(R.id.image_training_tense_2o);
        ImageView tense3o = (ImageView) findViewById(R.id.image_training_tense_answer_3o);
        ImageView tense4o = (ImageView) findViewById(R.id.image_training_tense_4o);
        ImageView tense5o = (ImageView) findViewById(R.id.image_training_tense_5o);
        ImageView tense6o = (ImageView) findViewById(R.id.image_training_tense_6o);
        ImageView tense7o = (ImageView) findViewById(R.id.image_training_tense_7o);

        mTenses = new ImageView[] { tense1, tense2, tense3, tense4, tense5, tense6, tense7 };
        mTensesO = new ImageView[] { tense1o, tense2o, tense3o, tense4o, tense5o, tense6o, tense7o };
        sHinshiType = training.getHinshiType();

        switch (sHinshiType) {
            case TrainingTense.HINSHI_DOUSHI:
                mTenses[0].setImageResource(R.drawable.img_tensu_doushi_standard);
                mTenses[1].setImageResource(R.drawable.img_tensu_doushi_right_up);
                mTenses[2].setImageResource(R.drawable.img_tensu_doushi_standard);
                mTenses[3].setImageResource(R.drawable.img_tensu_doushi_right_down);
                // For verbs, the fifth slot gets a real image only when answer5 is 1. Otherwise
                // its normal and highlighted views get the same img_tensu_doushi_none drawable, so
                // dragging over it shows no change.
                if(1 == training.getAnswer5()) {
                    mTenses[4].setImageResource(R.drawable.img_tensu_doushi_standard3);
                } else {
                    mTenses[4].setImageResource(R.drawable.img_tensu_doushi_none);
                }
                mTenses[5].setImageResource(R.drawable.img_tensu_doushi_standard2);
                mTenses[6].setImageResource(R.drawable.img_tensu_doushi_standard2);

                mTensesO[0].setImageResource(R.drawable.img_tensu_doushi_standard_over);
                mTensesO[1].setImageResource(R.drawable.img_tensu_doushi_right_up_over);
                mTensesO[2].setImageResource(R.drawable.img_tensu_doushi_standard_over);
                mTensesO[3].setImageResource(R.drawable.img_tensu_doushi_right_down_over);
                if(1 == training.getAnswer5()) {
                    mTensesO[4].setImageResource(R.drawable.img_tensu_doushi_standard3_over);
                } else {
                    mTensesO[4].setImageResource(R.drawable.img_tensu_doushi_none);
                }
                mTensesO[5].setImageResource(R.drawable.img_tensu_doushi_standard2_over);
                mTensesO[6].setImageResource(R.drawable.img_tensu_doushi_standard2_over);

                break;
            case TrainingTense.HINSHI_KEIYOUSHI:
                mTenses[0].setImageResource(R.drawable.img_tensu_keiyo_standard);
                mTenses[1].setImageResource(R.drawable.img_tensu_keiyo_right_up);
                mTenses[2].setImageResource(R.drawable.img_tensu_keiyo_standard);
                mTenses[3].setImageResource(R.drawable.img_tensu_keiyo_right_down);
                // For adjectives, both fifth-slot views always get the same drawable. This matches
                // the sentinel tag that setupAnswerExampleViews puts on that slot for this type.
                mTenses[4].setImageResource(R.drawable.img_tensu_keiyo_none);
                mTenses[5].setImageResource(R.drawable.img_tensu_keiyo_standard2);
                mTenses[6].setImageResource(R.drawable.img_tensu_keiyo_standard2);

                mTensesO[0].setImageResource(R.drawable.img_tensu_keiyo_standard_over);
                mTensesO[1].setImageResource(R.drawable.img_tensu_keiyo_right_up_over);
                mTensesO[2].setImageResource(R.drawable.img_tensu_keiyo_standard_over);
                mTensesO[3].setImageResource(R.drawable.img_tensu_keiyo_right_down_over);
                mTensesO[4].setImageResource(R.drawable.img_tensu_keiyo_none);
                mTensesO[5].setImageResource(R.drawable.img_tensu_keiyo_standard2_over);
                mTensesO[6].setImageResource(R.drawable.img_tensu_keiyo_standard2_over);
                break;
            default:
        }
    }

    /**
     *  再挑戦ボタン
     */
    @Override
    public void reset(boolean resetFlag) {
        // Retry clears all answers back to the start state, whatever resetFlag holds.
        resetChoiceAndAnswerState();
    }

    /**
     * Each choice view gets its own instance, so each keeps its own HitAnswer: the answer view
     * whose highlighted image is showing for that choice's drag, or null.
     */
    private class UpdateAnswerStateListener implements ChoiceTextView.OnChoiceDropListener {
        private View HitAnswer = null;

        /**
         * answer view のチェック状態など状態を更新
         */
        @Override
        public void onDropInitialLocation(ChoiceTextView choice) {
            // A choice dropped back at its start leaves any slot it held, and the highlight is
            // removed.
            cancelChoice(choice);
            onHitCancelAnswer();
        }

        @Override
        public void onDropAnswer(ChoiceTextView choice, View answer) {
            // 回答を選択
            cancelChoice(choice);
            // The cancelChoice call just above removes the choice from the slot it came from, so
            // moving between slots never leaves it tagged on two answers.
            selectChoice(choice, answer);
            onHitCancelAnswer();
        }

        @Override
        public void onHitAnswer(ChoiceTextView choice, View answer) {
            // When the drag moves to a different slot, the old slot gets its normal image back
            // first. Slots are compared by view id, not by object.
            if (HitAnswer != null && HitAnswer.getId() != answer.getId()) {
                ImageView[] hit = getImageData(HitAnswer);
                if (hit != null) {
                    hit[0].setVisibility(View.VISIBLE);
                    hit[1].setVisibility(View.INVISIBLE);
                    HitAnswer = null;
                }
            }
            // An answer view whose id is not one of the seven slot layouts gets no highlight, and
            // HitAnswer is left as it was.
            ImageView[] hit = getImageData(answer);
            if (hit != null) {
                hit[0].setVisibility(View.INVISIBLE);
                hit[1].setVisibility(View.VISIBLE);
                HitAnswer = answer;
            }
        }

        @Override
        public void onHitCancelAnswer() {
            // Also called after every drop, so no slot stays highlighted once the drag ends.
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
         * Maps an answer layout id to its image pair, normal at index 0 and highlighted at 1, or
         * to null for any other id. mTenses and mTensesO must already be filled by setTenseImages.
         */
        private ImageView[] getImageData(View answer) {
            ImageView normal = null;
            ImageView over = null;

            switch(answer.getId()) {
                case R.id.layout_training_tense_answer_1:
                    normal = mTenses[0];
                    over = mTensesO[0];
                    break;
                case R.id.layout_training_tense_answer_2:
                    normal = mTenses[1];
                    over = mTensesO[1];
                    break;
                case R.id.layout_training_tense_answer_3:
                    normal = mTenses[2];
                    over = mTensesO[2];
                    break;
                case R.id.layout_training_tense_answer_4:
                    normal = mTenses[3];
                    over = mTensesO[3];
                    break;
                case R.id.layout_training_tense_answer_5:
                    normal = mTenses[4];
                    over = mTensesO[4];
                    break;
                case R.id.layout_training_tense_answer_6:
                    normal = mTenses[5];
                    over = mTensesO[5];
                    break;
                case R.id.layout_training_tense_answer_7:
                    normal = mTenses[6];
                    over = mTensesO[6];
                    break;
                default:
                    break;
            }
            return (normal != null) ? new ImageView[] { normal, over }: null;
        }
    }
}
