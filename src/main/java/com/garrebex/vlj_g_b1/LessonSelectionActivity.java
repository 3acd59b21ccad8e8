/*
 * Lesson menu with three buttons that open the conversation screen, the grammar-item list or the
 * training list. Each handler is a public method taking a View, the signature a layout onClick
 * attribute calls. onResume sets the localized title and picks Japanese or English button art,
 * showing text captions only for the non-Japanese case.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;

/**
 * レッスン選択画面
 */
public class LessonSelectionActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_selection);
    }

    /*
     * 会話文ボタン押下
     */
    public void conversation(View view) {
        Intent intent = new Intent(this, ConversationActivity.class);
        // CLEAR_TOP: if the target activity is already in the task, the activities above it are
        // finished and it is brought forward instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*
     * 文法項目ボタン押下
     */
    public void grammer(View view) {
        Intent intent = new Intent(this, LearningActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /*
     * 練習問題ボタン押下
     */
    public void training(View view) {
        Intent intent = new Intent(this, TrainingList1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Labels are set in onResume rather than onCreate, so a language change made elsewhere
        // shows when this screen returns.
        super.onResume();

        TextViewAutoResizeFont headerTxtTitle = (TextViewAutoResizeFont)findViewById(R.id.headerTxtTitle);
        headerTxtTitle.setText(getLocalizedResourceString("47"));

        TextView lessonSelectionBtnConversationText = (TextView)findViewById(R.id.lessonSelectionBtnConversationText);
        TextView lessonSelectionBtnLearningItemtText = (TextView)findViewById(R.id.lessonSelectionBtnLearningItemtText);
        TextView lessonSelectionBtnTrainingText = (TextView)findViewById(R.id.lessonSelectionBtnTrainingText);

        FrameButtonPlus conversationButton = (FrameButtonPlus) findViewById(R.id.frameLayoutKaiwabun);
        FrameButtonPlus learningItemButton = (FrameButtonPlus) findViewById(R.id.frameLayoutbunpou);
        FrameButtonPlus trainingButton = (FrameButtonPlus) findViewById(R.id.frameLayoutTraning);

        // Japanese buttons carry their text in the image, so captions are hidden with GONE;
        // otherwise the "_e" images are used and captions come from keys "48", "49" and "50".
        if (isSelectedJapanese())
        {
            conversationButton.setBackgroundResource(R.drawable.btn_p_kawaibun_j);
            learningItemButton.setBackgroundResource(R.drawable.btn_p_learning_item_j);
            trainingButton.setBackgroundResource(R.drawable.btn_p_training_j);

            lessonSelectionBtnConversationText.setVisibility(View.GONE);
            lessonSelectionBtnLearningItemtText.setVisibility(View.GONE);
            lessonSelectionBtnTrainingText.setVisibility(View.GONE);
        }
        else
        {
            conversationButton.setBackgroundResource(R.drawable.btn_p_kaiwabun_e);
            learningItemButton.setBackgroundResource(R.drawable.btn_p_learning_item_e);
            trainingButton.setBackgroundResource(R.drawable.btn_p_training_e);

            lessonSelectionBtnConversationText.setVisibility(View.VISIBLE);
            lessonSelectionBtnLearningItemtText.setVisibility(View.VISIBLE);
            lessonSelectionBtnTrainingText.setVisibility(View.VISIBLE);

            lessonSelectionBtnConversationText.setText(getLocalizedResourceString("48"));
            lessonSelectionBtnLearningItemtText.setText(getLocalizedResourceString("49"));
            lessonSelectionBtnTrainingText.setText(getLocalizedResourceString("50"));
        }
    }
}
