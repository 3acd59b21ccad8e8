/*
 * Shows the learning screen for the current grammar scene and routes its buttons to other screens.
 * onCreate wires the listeners that depend neither on language nor on scene: example, training,
 * video and the ad view. onResume redraws every language-dependent part each time the screen
 * returns, showing image drawables when isSelectedJapanese() is true and localized text from
 * getLocalizedResourceString otherwise. It also picks the scene's images and explanation page from
 * GrammarSelectionActivity.sSceneNo. Back, whether from the header button or the device key, goes
 * to LessonSelectionActivity.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.ezoeshiki.EzoeModalActivity;
import com.garrebex.vlj_g_b1.view.AdvertisementView;

public class LearningActivity extends BaseActivity {

    // 画面生成時の処理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learning);

        // The center tab is drawn with its selected background in onResume and gets no click
        // handler, so tapping it does nothing.
        FrameButtonPlus chBtnCenter = (FrameButtonPlus)findViewById(R.id.flamelayoutchBtnCentor);
        chBtnCenter.setOnClickListener(null);
        chBtnCenter.setClickable(false);

        /*** 例文表示設定 ***/
        FrameButtonPlus jubakoButton = (FrameButtonPlus) findViewById(R.id.learnBtnExample);
        jubakoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LearningActivity.this, LearningDetailActivity.class);
                startActivity(intent);
            }
        });

        /*** トレーニングに遷移 ***/
        FrameButtonPlus moveTrainingButton = (FrameButtonPlus) findViewById(R.id.learnBtnMoveTraining);
        moveTrainingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(LearningActivity.this, TrainingList1Activity.class);
                startActivity(intent);
            }
        });

        /*** 動画ボタン ***/
        ImageButtonPlus learningBtnVideo = (ImageButtonPlus) findViewById(R.id.learningBtnVideo);
        learningBtnVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 動画再生
                openVideo(false, GrammarSelectionActivity.sSceneNo);
            }
        });


        setTransitionTalk(ActivityTransition.LEFT);
        setTransitionTraining(ActivityTransition.RIGHT);

        AdvertisementView adView = (AdvertisementView) findViewById(R.id.learnAdView);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // リンクアクティビティを起動
                Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
                startActivity(intent);
            }
        });

}

/**
 * Runs on every resume, so a language or scene changed on another screen is reflected when the
 * user returns here.
 */
@Override
protected void onResume(){

    super.onResume();

    /*** ヘッダー設定 ***/
    setHeader(0, true, true, false, 0);
    TextViewAutoResizeFont subTitle = (TextViewAutoResizeFont)findViewById(R.id.headerTxtTitle);
    // Looked up by key on every resume, so the header title follows the current language.
    subTitle.setText(getLocalizedResourceString("65"));

    FrameButtonPlus left = (FrameButtonPlus)findViewById(R.id.flamelayoutchBtnLeft);
    FrameButtonPlus center = (FrameButtonPlus)findViewById(R.id.flamelayoutchBtnCentor);
    FrameButtonPlus right = (FrameButtonPlus)findViewById(R.id.falamelayoutChBtnRight);

    TextView chBtnLeftText = (TextView)findViewById(R.id.chBtnLefttext);
    TextView chBtnCentorText = (TextView)findViewById(R.id.chBtnCentorText);
    TextView chBtnRightText = (TextView)findViewById(R.id.chBtnRightText);

    // Japanese shows the _j tab drawables and hides the three text overlays; other languages show
    // the _e drawables with localized labels on top.
    if (isSelectedJapanese()) {
        left.setBackgroundResource(R.drawable.btn_kaiwabun_normal_j);
        center.setBackgroundResource(R.drawable.btn_gakusyukoumoku_selected_j);
        right.setBackgroundResource(R.drawable.btn_traning_normal_j);

        chBtnLeftText.setVisibility(View.GONE);
        chBtnCentorText.setVisibility(View.GONE);
        chBtnRightText.setVisibility(View.GONE);

    } else {
        left.setBackgroundResource(R.drawable.btn_kaiwabun_normal_e);
        center.setBackgroundResource(R.drawable.btn_gakusyukoumoku_selected_e);
        right.setBackgroundResource(R.drawable.btn_traning_normal_e);

        chBtnLeftText.setVisibility(View.VISIBLE);
        chBtnCentorText.setVisibility(View.VISIBLE);
        chBtnRightText.setVisibility(View.VISIBLE);

        chBtnLeftText.setText(getLocalizedResourceString("77"));
        chBtnCentorText.setText(getLocalizedResourceString("78"));
        chBtnRightText.setText(getLocalizedResourceString("79"));
    }

    //サブタイトルイメージ・テキスト
    ImageView titleImg = (ImageView)findViewById(R.id.learnTitleImageView);
    TextView titleTxt = (TextView)findViewById(R.id.learnTitleTextView);
    if (isSelectedJapanese()) {
        titleImg.setVisibility(View.VISIBLE);
        titleTxt.setText("");
        titleTxt.setVisibility(View.GONE);
    } else {
        titleImg.setVisibility(View.GONE);
        titleTxt.setText(getLocalizedResourceString("178"));
        titleTxt.setVisibility(View.VISIBLE);
    }
    //コンテンツ左エリア
    ImageView contentLeftImg = (ImageView)findViewById(R.id.learnContentLeftImageView);
    TextView contentLeftTxt = (TextView)findViewById(R.id.learnContentLeftTextView);
    if (isSelectedJapanese()) {
        contentLeftImg.setVisibility(View.VISIBLE);
        contentLeftTxt.setText("");
        contentLeftTxt.setVisibility(View.GONE);
    } else {
        contentLeftImg.setVisibility(View.GONE);
        contentLeftTxt.setText(getLocalizedResourceString("179"));
        contentLeftTxt.setVisibility(View.VISIBLE);
    }
    //コンテンツ右エリア
    ImageView contentRightImg = (ImageView)findViewById(R.id.learnContentRightImageView);
    TextView contentRightTxt = (TextView)findViewById(R.id.learnContentRightTextView);
    if (isSelectedJapanese()) {
        contentRightImg.setVisibility(View.VISIBLE);
        contentRightTxt.setText("");
        contentRightTxt.setVisibility(View.GONE);
    } else {
        contentRightImg.setVisibility(View.GONE);
        contentRightTxt.setText(getLocalizedResourceString("180"));
        contentRightTxt.setVisibility(View.VISIBLE);
    }

    FrameButtonPlus learningExampleBtn = (FrameButtonPlus)findViewById(R.id.learnBtnExample);
    TextView convBtnSplitText = (TextView)findViewById(R.id.convBtnSplitText);
    if (isSelectedJapanese()) {
        learningExampleBtn.setBackgroundResource(R.drawable.btn_learn_reibun);
        convBtnSplitText.setText("");
        convBtnSplitText.setVisibility(View.GONE);
    } else {
        learningExampleBtn.setBackgroundResource(R.drawable.btn_learn_reibun_e);
        convBtnSplitText.setText(getLocalizedResourceString("68"));
        convBtnSplitText.setVisibility(View.VISIBLE);
    }
    FrameButtonPlus moveTrainingButton = (FrameButtonPlus) findViewById(R.id.learnBtnMoveTraining);
    TextView learnBtnMoveLearningTextView = (TextView)findViewById(R.id.learnBtnMoveLearningTextView);
    if (isSelectedJapanese()) {
        moveTrainingButton.setBackgroundResource(R.drawable.btn_learn_training);
        learnBtnMoveLearningTextView.setText("");
        learnBtnMoveLearningTextView.setVisibility(View.GONE);
    } else {
        moveTrainingButton.setBackgroundResource(R.drawable.btn_learn_training_e);
        learnBtnMoveLearningTextView.setText(getLocalizedResourceString("69"));
        learnBtnMoveLearningTextView.setVisibility(View.VISIBLE);
    }

    ImageView learnImgDisplay = (ImageView) findViewById(R.id.learnImgDisplay);
    ImageButtonPlus urlview = (ImageButtonPlus) findViewById(R.id.learnImgJubako);
    // Both placeholders are overwritten in every branch of the switch below.
    String filename = new String();
    String title = new String();
    // Scenes 0 and 1 have their own images and page, and any other value, negatives included,
    // falls to the third set. The file name takes _en or _ja from the language; for example, scene
    // 1 in English gives "3aj6_en" with title "Relational Particle wo".
    switch (GrammarSelectionActivity.sSceneNo) {
        case 0:
            urlview.setImageResource(R.drawable.jyubako_detail_1a_3);
            learnImgDisplay.setImageResource(R.drawable.ill_bv1_d2_learn_d_scean1c);
            if(!isSelectedJapanese()){
                filename = "3aj2_en";
                title = "Relational Particle he(e)";
            }else{
                filename = "3aj2_ja";
                title = "かんけいじょし・へ";
            }
            break;
        case 1:
            urlview.setImageResource(R.drawable.jyubako_detail_2a_5);
            learnImgDisplay.setImageResource(R.drawable.ill_bv1_d2_learn_d_scean2c);
            if(!isSelectedJapanese()){
                filename = "3aj6_en";
                title = "Relational Particle wo";
            }else{
                filename = "3aj6_ja";
                title = "かんけいじょし・を";
            }
            break;
        default:
            urlview.setImageResource(R.drawable.jyubako_detail_3a_3);
            learnImgDisplay.setImageResource(R.drawable.ill_bv1_d2_learn_d_scean3c);
            if(!isSelectedJapanese()){
                filename = "3aj5_en";
                title = "Relational Particle de 2";
            }else{
                filename = "3aj5_ja";
                title = "かんけいじょし・で２";
            }
            break;
    }

    // The string resource is formatted with the file name and the package name as its two
    // arguments. The result and the title are captured as finals for both click handlers below.
    final String modalUrl = this.getString(R.string.ezoeHtmlFilePath, filename, this.getPackageName());
    final String modalTitle = title;
    // Re-registered on each resume, so the handler always opens the URL and title computed on this
    // pass.
    urlview.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            Intent intent = new Intent(LearningActivity.this, EzoeModalActivity.class);
            intent.putExtra("URL", modalUrl);
            intent.putExtra("TITLE", modalTitle);
            startActivity(intent);
        }
    });

    // Opens the same page and title as the image button above.
    ImageButtonPlus learningBtnKaisetu = (ImageButtonPlus) findViewById(R.id.learnBtnKaisetu);
    learningBtnKaisetu.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {

            Intent intent = new Intent(LearningActivity.this, EzoeModalActivity.class);
            intent.putExtra("URL", modalUrl);
            intent.putExtra("TITLE", modalTitle);
            startActivity(intent);

        }
    });
}

    /**
     * FLAG_ACTIVITY_CLEAR_TOP brings an existing LessonSelectionActivity in the task forward and
     * closes the activities above it. finish then removes this screen as well.
     */
    @Override
    public void onClickBackBtn(View v) {
        Intent intent = new Intent(this, LessonSelectionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        transitionAnimation(ActivityTransition.LEFT);
        finish();
    }

    // =========================================================================
    // 「戻る」ボタンのクリック処理
    // =========================================================================
    @Override
    public void onClickBack(View view) {
        onClickBackBtn(view);
    }

    /** 戻るボタンが押された場合の処理 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // Back is consumed with true, so the default back handling does not run on top of
        // onClickBackBtn; all other keys go to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // The view argument is passed as null here; onClickBackBtn does not use it.
                onClickBackBtn(null);
                result = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }
}
