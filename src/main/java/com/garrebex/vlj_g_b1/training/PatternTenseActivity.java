/*
 * Runs a drag-and-drop drill in which the learner drops word choices into up to seven answer
 * areas, whose icons and visibility follow the exercise's verb or adjective type. onCreate loads
 * one TrainingTense by training id and links eight ChoiceTextViews to the areas through
 * UpdateAnswerStateListener. It then renders examples and choices via setTrainingContents and sets
 * up optional question audio. Each answer area holds its placed choice id in a view tag, and
 * judgeAnswer turns those tags into an answer-number map for PatternTenseModel. Area sizes start
 * from saved or default values and are remeasured once, on first window focus, before a second
 * render.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_g_b1.QuestionSelectionListActivity;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.training.ChoiceTextView.OnChoiceDropListener;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingTense;
import com.garrebex.vlj_g_b1.training.database.TrainingTenseChoice;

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
 * 機能：「動詞」「形容詞」に関するトレーニング画面
 */
public class PatternTenseActivity extends BasePatternActivity {
    /** assets 配下を参照するためのベースURL */
    private static final String ASSETS_URL_PREFIX = "file:///android_asset/";
	/** 大きさを保存するキー */
    private static final String SIZE_ANSWER[] = {"LAYOUT_TRAINING_TENSE_ANSWER_1","LAYOUT_TRAINING_TENSE_ANSWER_2","LAYOUT_TRAINING_TENSE_ANSWER_3","LAYOUT_TRAINING_TENSE_ANSWER_4","LAYOUT_TRAINING_TENSE_ANSWER_5","LAYOUT_TRAINING_TENSE_ANSWER_6","LAYOUT_TRAINING_TENSE_ANSWER_7"};
    /** ダミータグ値 */
    private int DUMMY_NUM_TAG = 60000;
    private static final String LAYOUT_TRAINING_TENSE_ANSWER_1 = "LAYOUT_TRAINING_TENSE_ANSWER_1";
    private static final String LAYOUT_TRAINING_TENSE_ANSWER_2 = "LAYOUT_TRAINING_TENSE_ANSWER_2";
    private static final String LAYOUT_TRAINING_TENSE_ANSWER_3 = "LAYOUT_TRAINING_TENSE_ANSWER_3";
    private static final String LAYOUT_TRAINING_TENSE_ANSWER_4 = "LAYOUT_TRAINING_TENSE_ANSWER_4";
    private static final String LAYOUT_TRAINING_TENSE_ANSWER_5 = "LAYOUT_TRAINING_TENSE_ANSWER_5";
    private static final String LAYOUT_TRAINING_TENSE_ANSWER_6 = "LAYOUT_TRAINING_TENSE_ANSWER_6";
    private static final String LAYOUT_TRAINING_TENSE_ANSWER_7 = "LAYOUT_TRAINING_TENSE_ANSWER_7";
    /** デフォルト幅  パットを除いたもの*/
    private static final int DEFAULT_WIDTH = 100;
    /** デフォルト高さ  パットを除いたもの*/
    private static final int DEFAULT_HEIGHT = 36;
    
    /**
     * Starts false, which makes createHTML draw the text cell without a background colour; when
     * true, every generated cell gets one.
     */
    private boolean checked=false;
    
    /**
     * Answer-area layout ids in numeric order, area 1 to area 7. An index here is the key used by
     * mViewSize and SIZE_ANSWER. This differs from the position order of getAllAnswerViews, so
     * layoutIndexOf and answerPositionOf convert between the two orders.
     */
    private static final int[] LAYOUT_ANSWER = new int[]{
    	R.id.layout_training_tense_answer_1,
    	R.id.layout_training_tense_answer_2,
    	R.id.layout_training_tense_answer_3, 
    	R.id.layout_training_tense_answer_4, 
    	R.id.layout_training_tense_answer_5,
    	R.id.layout_training_tense_answer_6,
    	R.id.layout_training_tense_answer_7};
    /**
     * Pixel sizes of the answer areas, keyed by LAYOUT_ANSWER index (0 is area 1). onCreate fills
     * all seven keys from saved widths or defaults. The first focus pass replaces the whole map
     * with entries for visible areas only. setupChoiceViews sizes every choice to the narrowest
     * entry.
     */
    private SparseArray<ViewSize> mViewSize;
    
    /** ルビ付きで文字数が多い場合のサイズ */
    private static  int FONT_SIZE_RUBY_INT_OVER = 16;
    /** 通常のサイズ */
    private static  int FONT_SIZE_INT = 20;
    /** 余裕がない場合 */
    private static  int FONT_SIZE_INT_OVER = 16;
    /** 何文字までがOKか */
    private static  int LIMIT = 6;
    /**
     * Built in onCreate from the loaded training; judgeAnswer asks it for the expected count and
     * the verdict.
     */
    private PatternTenseModel model;
    /**
     * Turns device-pixel sizes into CSS px in the generated HTML; for example, a 200 px area at
     * density 2.0 becomes width:100px.
     */
    private float density;
    /** 音声用のプレイヤークラス */
    private MediaPlayer playerLocal;
    /** 初回のフォーカス取得かどうか */
    private boolean isFirst;
    
    /**トレーニングデータ */
    private TrainingTense training;
    
    /**
     * Sizes are only known after the first layout pass. So the first focus gain measures each
     * visible area, saves its width for later launches and sizes the matching example WebView to
     * it. It then renders the contents again so examples and choices use the measured sizes. Since
     * setTrainingContents resets every placed choice, isFirst keeps this from running on later
     * focus changes, such as after a dialog closes.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        
        LogUtil.v("flag", "hasFocus : " + hasFocus + " isFirst : " + isFirst);
        
        if(hasFocus && isFirst){//onCreteではレイアウトができてないのでこのタイミングでサイズを取得
            mViewSize = new SparseArray<ViewSize>();
            
            WebView [] exampleViews = getAllAnswerExampleViews();
            // Loops in LAYOUT_ANSWER order, layout 1 to 7, so mViewSize keys 0 to 6 match layouts
            // 1 to 7 here. Only VISIBLE areas are measured; setupChoiceViews takes the narrowest.
            for (int i=0; i<LAYOUT_ANSWER.length; i++) {
                View layout = findViewById(LAYOUT_ANSWER[i]);
                if(layout.getVisibility() ==  View.VISIBLE){
                    ViewSize viewSize = new ViewSize();
                    // 回答エリアの大きさを取得
                    viewSize.width = layout.getWidth();
                    viewSize.height = layout.getHeight();
                    mViewSize.put(i, viewSize);
                    // The saved width replaces DEFAULT_WIDTH on the next launch; areas that are
                    // not visible keep whatever width was saved before.
                    SPUtils.putInt(SIZE_ANSWER[i], layout.getWidth());
                    // Example views are ordered by answer position, not by area number, so the
                    // area id is converted first. LAYOUT_ANSWER[0] (area 1) sits at position 2,
                    // which is answer_example_1.
                    exampleViews[answerPositionOf(LAYOUT_ANSWER[i])].setLayoutParams(new FrameLayout.LayoutParams(viewSize.width, viewSize.height));
                }
            }
            
            // 例を表示する
            setTrainingContents();
            
            // Cleared only after the render, so measuring and rendering happen once per activity
            // instance.
            isFirst = false;
        }
    }


    /**
     * Width and height of one answer area in device pixels; they become CSS px only when HTML is
     * built.
     */
    private class ViewSize {
        public int width;
        public int height;
    }
    
    
    /**
     * Loads the training and wires the screen in this order: sizes, database row, model, tense
     * images, area tags, choice listeners, first render, header, audio. If no training matches,
     * the activity finishes at once. Any exception during setup is printed and the remaining steps
     * are skipped. The database helper is closed in the finally block on every path, including the
     * early return.
     */
    @TargetApi(18)
	@SuppressLint("InlinedApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 定数初期化
        isFirst = true;
        // These static fields are overwritten from dimension resources, so they hold device-pixel
        // values and are shared by every instance of this screen.
        FONT_SIZE_INT = this.getResources().getDimensionPixelSize(R.dimen.tense_font_size);
        FONT_SIZE_INT_OVER = this.getResources().getDimensionPixelSize(R.dimen.tense_font_over_size);
        FONT_SIZE_RUBY_INT_OVER = this.getResources().getDimensionPixelSize(R.dimen.tense_font_ruby_over_size);
        
        // デバッグ用表示
        final TextView textView1 = (TextView)findViewById(R.id.textView1);
        // Debug labels show the resolved sizes and the LIMIT at which the smaller font is chosen.
        textView1.setText("標準S:"+FONT_SIZE_INT+"px");
        final TextView textView2 = (TextView)findViewById(R.id.textView2);
        textView2.setText(LIMIT+"文字S:"+FONT_SIZE_INT_OVER+"px");
        final TextView textView3 = (TextView)findViewById(R.id.textView3);
        textView3.setText("ルビ"+LIMIT+"文字S:"+FONT_SIZE_RUBY_INT_OVER+"px");
        
        // 回答例の表示領域非表示
        for (WebView exampleLayout : getAllAnswerExampleViews()) {
            // Examples stay hidden until setupAnswerExampleViews shows the ones this training
            // uses.
            exampleLayout.setVisibility(View.INVISIBLE);
        }
        
        // ピクセル密度算出
        density = getResources().getDisplayMetrics().density;
        
        // カテゴリー取得
        mCategoryId = this.getIntent().getLongExtra("category_id", -1);
        
        // 回答エリアのサイズ
        mViewSize = new SparseArray<ViewSize>();
        
        // Androidのデバイスのdpiを取得
        DisplayMetrics metrics = new DisplayMetrics();
        // The default display's density scales the default area size below.
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        
        // 保存された回答エリアの幅を読み込む（未保存時はデフォルト値）
        for (int i = 0; i < SIZE_ANSWER.length; i++) {
            int width = SPUtils.getInt(SIZE_ANSWER[i], -1);
            int height = DEFAULT_HEIGHT;
            // A width of -1 means nothing was saved yet. In that case both defaults are scaled,
            // e.g. 100 x 36 at density 2.0 gives 200 x 72 px. When a width was saved, the height
            // stays at the unscaled DEFAULT_HEIGHT of 36.
            if(width == -1){
                width = (int) (DEFAULT_WIDTH * metrics.density);
                height = (int) (DEFAULT_HEIGHT * metrics.density);
            }
            
            // 注意：幅・高さは端末のdpi別
            ViewSize viewSize = new ViewSize();
            viewSize.width = width;
            viewSize.height = height;
            // Keys 0 to 6 follow SIZE_ANSWER, which has the same area order as LAYOUT_ANSWER.
            mViewSize.put(i, viewSize);
        }
        
        // DB からトレーニングデータを取得する。
        {
            TrainingDatabaseHelper trainingDatabaseHelper = null;
            try {
                trainingDatabaseHelper = new TrainingDatabaseHelper(getApplicationContext());
                training = trainingDatabaseHelper.findTrainingTenseByTrainingId(getTrainingId());
                
                // トレーニングが見つからない場合は画面を終了する
                if (training == null) {
                    // A null result means the lookup found no row. Finishing here also skips every
                    // view setup below, while the finally block still closes the helper.
                    LogUtil.w("training not found.");
                    finish();
                    return;
                }
                
                LogUtil.v("trainings = " + training.toString());
                
                // 判定用モデルの準備
                model = new PatternTenseModel(training);
                
                // ChoiceDrop に情報を注入
                final View[] answerViews = getAllAnswerViews();
                // Must run before any drag can happen. It fills mTenses, mTensesO and
                // tenseBitmaps, which UpdateAnswerStateListener reads on every hit.
                setTenseImages(training);
                
                // 各エリアに回答番号(1～7)をタグとして持たせる
                for (int i = 0; i < answerViews.length; i++) {
                    View answerView = answerViews[i];
                    // Answer numbers follow the getAllAnswerViews order, not area ids: layout_2
                    // gets 1, layout_4 gets 2, layout_1 gets 3 and layout_3 gets 4, while layouts
                    // 5 to 7 keep 5 to 7. judgeAnswer reports these numbers, and an example
                    // choice's answer value selects its area by the same position.
                    answerView.setTag(R.id.tag_training_tense_answer_no, i + 1);
                }
                for (ChoiceTextView choice : getAllChoiceViews()) {
                    // Each choice receives the full area list for its drop detection, plus its own
                    // listener that holds the activity only weakly.
                    choice.setAllAnswerView(answerViews);
                    choice.setOnChoiceDropListener(new UpdateAnswerStateListener(PatternTenseActivity.this));
                    // 選択肢の初期レイアウトパラメータを保存
                    choiceViewInitialLayoutParams.put(choice, choice.getLayoutParams());
                }
                // 解答回答の外枠レイアウト
                final View  touchLayout = findViewById(R.id.touchLayout);
                // タッチリスナ
                touchLayout.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // 不正解表示中の場合は元に戻す
                        final View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
                        // Any touch while the incorrect-result frame is shown restores the earlier
                        // state through revert(). Returning false leaves the event unconsumed, so
                        // normal touch handling continues.
                        if (resultNGFrameLayout.getVisibility() == View.VISIBLE) {
                            revert();
                        } 
                        return false;
                    }
                });
                // 回答エリアの背景レイアウト
                final View  incorrectLayout = findViewById(R.id.image_training_answer_background);
                // タッチリスナ設定
                incorrectLayout.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // 不正解表示中の場合は元に戻す
                        final View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
                        // Same rule for touches on the answer background: an open incorrect result
                        // is reverted and the event is not consumed.
                        if(resultNGFrameLayout.getVisibility() == View.VISIBLE){
                            revert();
                        } 
                        return false;
                    }
                });
                
                // First render, with the saved or default sizes; onWindowFocusChanged renders
                // again once the real sizes are measured.
                setTrainingContents();
                
                // ヘッダーを設定する。
                setHeader(training.getTrainingName(), true, true, false, 0);
                
                // Super クラスの initialize を呼び出す
                super.initialize(training.getAnswerImageFile(), training.getAnswerImageVoice(), training.getLessonId());
                
                // 読み上げ
                final LinearLayout playLinearLayout = (LinearLayout)findViewById(R.id.playLinearLayout);
                final LinearLayout replayLinearLayout = (LinearLayout)findViewById(R.id.replayLinearLayout);
                // In promotion mode the audio controls are hidden. Otherwise they appear only when
                // the training names a question sound file; an empty or null name hides both rows.
                if (!TopActivity.sIsPromotion) {
                    // 回答問題の音声表示制御
                    if (!TextUtils.isEmpty(training.getSoundFilenameQuestion())) {
                        // 存在する場合は表示
                        playLinearLayout.setVisibility(View.VISIBLE);
                        replayLinearLayout.setVisibility(View.VISIBLE);
                        // 初期は、リプレイボタンを非表示：ユーザが手動で再生するまで
                        final ImageButtonPlus replayImageView = (ImageButtonPlus)findViewById(R.id.replayImageView);
                        // Replay stays invisible until SoundCompletionLocalListener shows it after
                        // the first complete playback.
                        replayImageView.setVisibility(View.INVISIBLE);
                        replayImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 音声読み上げ
                                replayImageView.setEnabled(false);
                                // Replay is disabled while playing so it cannot restart
                                // mid-playback; the completion listener enables it again.
                                playSound(training.getSoundFilenameQuestion());
                            }
                        });
                        // 再生ボタンの動作
                        ImageButtonPlus playImageView = (ImageButtonPlus)findViewById(R.id.playImageView);
                        // The play button is used once: tapping it removes its row, and later
                        // playback goes through replay.
                        playImageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                // 再生ボタンを非表示にする
                                playLinearLayout.setVisibility(View.GONE);
                                // 音声読み上げ
                                playSound(training.getSoundFilenameQuestion());
                            }
                        });
                    } else {
                        // 音声がない場合は非表示
                        playLinearLayout.setVisibility(View.GONE);
                        replayLinearLayout.setVisibility(View.GONE);
                    }
                } else {
                    // 再生ボタンとリプレイボタンを非表示
                    playLinearLayout.setVisibility(View.GONE);
                    replayLinearLayout.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (trainingDatabaseHelper != null) {
                    trainingDatabaseHelper.close();
                    trainingDatabaseHelper = null;
                }
            }
        }
    }
    
    /**
     * mCategoryId is -1 when the intent carried no category. In that case the cancel result goes
     * to TrainingList1Activity's static field; otherwise it goes to
     * QuestionSelectionListActivity's.
     */
    @Override
    public void onClickBack(View v) {
        this.setResult(Activity.RESULT_CANCELED);
        if( this.mCategoryId == -1){
            this.setResult(Activity.RESULT_CANCELED);
            TrainingList1Activity.result = Activity.RESULT_CANCELED;
        }else{
            this.setResult(Activity.RESULT_CANCELED);
            QuestionSelectionListActivity.result = Activity.RESULT_CANCELED;
        }
        finish();
    }
    
    /**
     * 音声再生
     * @param sound ファイル名
     */
    private void playSound(String sound){
        // 再生準備
        if (this.playerLocal != null) {
            // Only one player is kept. Any earlier player is released before a new one is made, so
            // pressing replay starts a fresh playback instead of a second overlapping one.
            this.playerLocal.release();
        }
        this.playerLocal = new MediaPlayer();
        this.playerLocal.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Listeners are attached before loading; the completion listener is what brings the replay
        // button back.
        this.playerLocal.setOnPreparedListener(new SetLocalPreparedListener());
        this.playerLocal.setOnCompletionListener(new SoundCompletionLocalListener());
        
        FileInputStream fileInputStream = null;
        String voiceFileName = sound;
        // A null name returns after the new player has been created; that player stays idle until
        // the next call or onDestroy releases it.
        if(voiceFileName == null) {
        	LogUtil.w("voice filename is null.");
        	return;
        }
        // アプリ内部ストレージから音声ファイルを取得
        File file = new File(getFilesDir(), "sounds/" + voiceFileName);
        try {
        	// Sound files are read from the app's files directory under sounds/, not from assets.
        	// The player is given the stream's file descriptor, prepared synchronously and then
        	// started.
        	fileInputStream = new FileInputStream(file.getAbsolutePath());
        	FileDescriptor fileDescriptor = fileInputStream.getFD();
        	this.playerLocal.setDataSource(fileDescriptor);
        	this.playerLocal.prepare();
        	this.playerLocal.start();
        	LogUtil.v("voice filename = " + voiceFileName);
        } catch (IllegalArgumentException e) {
        	LogUtil.e("failed load voice file. file = " + voiceFileName, e);
        } catch (IllegalStateException e) {
        	LogUtil.e("failed load voice file. file = " + voiceFileName, e);
        } catch (IOException e) {
        	LogUtil.e("failed load voice file. file = " + voiceFileName, e);
        } finally{
	        // The stream is closed on every path, after the data source is set or after loading
	        // failed. Load errors are only logged, so the buttons keep their current state.
	        if (fileInputStream != null) {
	        	try {
	        		fileInputStream.close();
	        	} catch (IOException e) {
	        		LogUtil.e("failed load voice file. file = " + voiceFileName , e);
	        	}
	        }
        }
    }
    
    /**
     * 音声再生後アクション
     */
    private final class SoundCompletionLocalListener implements
            OnCompletionListener {
        /**
         * 音声再生後アクション
         * @param mp
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 再生ボタンを非表示にする
            LinearLayout playLinearLayout = (LinearLayout)findViewById(R.id.playLinearLayout);
            // After a complete playback the play row stays hidden and replay becomes visible and
            // enabled; this is the only place the replay button is made visible.
            playLinearLayout.setVisibility(View.GONE);
            // 再生ボタンを有効化する
            ImageButtonPlus playImageView = (ImageButtonPlus)findViewById(R.id.playImageView);
            playImageView.setEnabled(true);
            // リプレイボタンを表示する
            ImageButtonPlus replayImageView = (ImageButtonPlus)findViewById(R.id.replayImageView);
            replayImageView.setVisibility(View.VISIBLE);
            replayImageView.setEnabled(true);
        }
    }
    
    /**
     * 音声再生準備アクション
     */
    protected class SetLocalPreparedListener implements OnPreparedListener {
        /**
         * 音声再生準備アクション
         * @param mp
         */
        @Override
        public void onPrepared(MediaPlayer mp) {
            // プレイ開始
            PatternTenseActivity.this.playerLocal.start();
        }
    }
    
    /**
     * Returns the areas in position order 2, 4, 1, 3, 5, 6, 7. Array index plus one is the answer
     * number tagged in onCreate and the value an example choice uses to pick its area. This order
     * must match getAllAnswerExampleViews.
     */
    private View [] getAllAnswerViews() {
        View answer2   = findViewById(R.id.layout_training_tense_answer_2);
        View answer4   = findViewById(R.id.layout_training_tense_answer_4);
        View answer1   = findViewById(R.id.layout_training_tense_answer_1);
        View answer3   = findViewById(R.id.layout_training_tense_answer_3);
        View answer5   = findViewById(R.id.layout_training_tense_answer_5);
        View answer6   = findViewById(R.id.layout_training_tense_answer_6);
        View answer7   = findViewById(R.id.layout_training_tense_answer_7);
        return new View [] {answer2, answer4 ,answer1 , answer3,  answer5, answer6, answer7};
    }
    
    /**
     * Same position order as getAllAnswerViews, so index p pairs each example WebView with the
     * area at position p.
     */
    private WebView [] getAllAnswerExampleViews() {
        WebView answer_example_2   = (WebView) findViewById(R.id.text_training_tense_answer_example_2);
        WebView answer_example_4     = (WebView) findViewById(R.id.text_training_tense_answer_example_4);
        WebView answer_example_1     = (WebView) findViewById(R.id.text_training_tense_answer_example_1);
        WebView answer_example_3     = (WebView) findViewById(R.id.text_training_tense_answer_example_3);
        WebView answer_example_5     = (WebView) findViewById(R.id.text_training_tense_answer_example_5);
        WebView answer_example_6     = (WebView) findViewById(R.id.text_training_tense_answer_example_6);
        WebView answer_example_7     = (WebView) findViewById(R.id.text_training_tense_answer_example_7);
        return new WebView [] {answer_example_2, answer_example_4 , answer_example_1,  answer_example_3,answer_example_5,answer_example_6,answer_example_7};
    }
    
    /**
     * Finds an area id in the position order, e.g. layout_1 gives 2. Returns -1 when the id is not
     * an answer area.
     */
    private int answerPositionOf(int layoutId) {
        View[] answerViews = getAllAnswerViews();
        for (int p = 0; p < answerViews.length; p++) {
            if (answerViews[p].getId() == layoutId) {
                return p;
            }
        }
        return -1;
    }
    
    /**
     * Finds an area id in LAYOUT_ANSWER (area n gives n - 1), which is the key into mViewSize.
     * Returns -1 when not found.
     */
    private int layoutIndexOf(int layoutId) {
        for (int i = 0; i < LAYOUT_ANSWER.length; i++) {
            if (LAYOUT_ANSWER[i] == layoutId) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Each call also turns adjustment on for all eight choice views, so every caller re-applies
     * that setting as a side effect.
     */
    private ChoiceTextView [] getAllChoiceViews() {
        ChoiceTextView choiceView1 = (ChoiceTextView) findViewById(R.id.text_choice_1);
        choiceView1.setAdjustment(true);
        ChoiceTextView choiceView2 = (ChoiceTextView) findViewById(R.id.text_choice_2);
        choiceView2.setAdjustment(true);
        ChoiceTextView choiceView3 = (ChoiceTextView) findViewById(R.id.text_choice_3);
        choiceView3.setAdjustment(true);
        ChoiceTextView choiceView4 = (ChoiceTextView) findViewById(R.id.text_choice_4);
        choiceView4.setAdjustment(true);
        ChoiceTextView choiceView5 = (ChoiceTextView) findViewById(R.id.text_choice_5);
        choiceView5.setAdjustment(true);
        ChoiceTextView choiceView6 = (ChoiceTextView) findViewById(R.id.text_choice_6);
        choiceView6.setAdjustment(true);
        ChoiceTextView choiceView7 = (ChoiceTextView) findViewById(R.id.text_choice_7);
        choiceView7.setAdjustment(true);
        ChoiceTextView choiceView8 = (ChoiceTextView) findViewById(R.id.text_choice_8);
        choiceView8.setAdjustment(true);
        return new ChoiceTextView [] {choiceView1, choiceView2, choiceView3, choiceView4, choiceView5, choiceView6, choiceView7, choiceView8};
    }
    
    /**
     * Placeholders pair with choice views by index; setupChoiceViews gives placeholder i the same
     * text as choice i.
     */
    private WebView [] getAllChoicePlaceholderViews() {
        WebView choicePlaceholderView1 = (WebView) findViewById(R.id.text_choice_placeholder_1);
        WebView choicePlaceholderView2 = (WebView) findViewById(R.id.text_choice_placeholder_2);
        WebView choicePlaceholderView3 = (WebView) findViewById(R.id.text_choice_placeholder_3);
        WebView choicePlaceholderView4 = (WebView) findViewById(R.id.text_choice_placeholder_4);
        WebView choicePlaceholderView5 = (WebView) findViewById(R.id.text_choice_placeholder_5);
        WebView choicePlaceholderView6 = (WebView) findViewById(R.id.text_choice_placeholder_6);
        WebView choicePlaceholderView7 = (WebView) findViewById(R.id.text_choice_placeholder_7);
        WebView choicePlaceholderView8 = (WebView) findViewById(R.id.text_choice_placeholder_8);
        return new WebView [] {choicePlaceholderView1, choicePlaceholderView2, choicePlaceholderView3, choicePlaceholderView4, choicePlaceholderView5, choicePlaceholderView6, choicePlaceholderView7, choicePlaceholderView8};
    }
    
    /**
     * Order matters. Visibility comes first, then the examples, which need sizes and set the area
     * tags. Next comes a reset that clears the tags and restores the example ones, and last the
     * choices, sized from mViewSize.
     */
    private void setTrainingContents() {
        setupAnswersVisibleState(training);
        setupAnswerExampleViews();
        resetChoiceAndAnswerState();
        setupChoiceViews(training);
    }
    
    /**
     * Area 5 has its own rule because adjectives leave its visibility unchanged.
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
     * A flag of 1 shows the area. Any other value sets GONE, which removes it from the layout,
     * lets the other areas close up, and keeps it out of the first-focus measurement.
     */
    private void setupAnswerVisible(View answerLayout, int trainingAnswer) {
        if (trainingAnswer == 1) {
            answerLayout.setVisibility(View.VISIBLE);
        } else {
            answerLayout.setVisibility(View.GONE);
        }
    }
    /**
     * For adjectives, area 5 keeps the visibility it already has. For other types an unused area 5
     * becomes INVISIBLE rather than GONE, so it still takes its space; not being VISIBLE, it is
     * skipped when sizes are measured.
     */
    private void setupAnswerVisibleForFive(View answerLayout, int trainingAnswer, int hinshi_type) {
        if (TrainingTense.HINSHI_KEIYOUSHI == hinshi_type) {
        	//何もしない
        } else {
	        if (trainingAnswer == 1) {
	            answerLayout.setVisibility(View.VISIBLE);
	        } else {
	            answerLayout.setVisibility(View.INVISIBLE);
	        }
        }
    }

    /**
     * Hides every example, then shows each example choice in the area its answer value names and
     * tags that area with the choice id, so judgeAnswer counts it like a placed choice. The size
     * lookup goes through the area id: answer value 3 is position 2, which is layout_1 and
     * mViewSize key 0.
     */
    private void setupAnswerExampleViews() {
        WebView[] exampleViews = getAllAnswerExampleViews();
        for (WebView exampleView : exampleViews) {
            exampleView.setVisibility(View.INVISIBLE);
        }
        
        final View[] answerViews = getAllAnswerViews();
        TrainingTenseChoice[] exampleChoices = filterExampleTrainingTenseChoices(training);
        for (TrainingTenseChoice choice : exampleChoices) {
            // Answer values are 1-based positions and must lie between 1 and 7 to index the view
            // arrays.
            int position = choice.getAnswer() - 1;
            WebView exampleView = exampleViews[position];
            ViewSize viewSize = mViewSize.get(layoutIndexOf(answerViews[position].getId()));
            setChoiceView(exampleView, viewSize, choice.getWord(), true);
            final View answerView = answerViews[position];
            answerView.setTag(R.id.tag_training_common_answer_choice_id, choice.getId());
        }
        
        // 形容詞の場合、または5番目の回答が 2 の場合、答え(「5」)にダミーのタグIDを設定する
        if (TrainingTense.HINSHI_KEIYOUSHI == training.getHinshiType() || 2 == training.getAnswer5() ) {
            final View answerView = answerViews[4];
            answerView.setTag(R.id.tag_training_common_answer_choice_id, DUMMY_NUM_TAG);
        }
        
    }
    
    /*
     * 機能：エリアビューと選択肢ビューを設定
     * @param view 選択肢ビュー
     * @param viewSize 対象のサイズ
     * @param word 動的に設定される文字・選択肢
     * @param positionFlag true の場合はタッチ・長押しを無効にする
     */
    @SuppressLint("NewApi")
	private void setChoiceView(WebView view, ViewSize viewSize,String word,boolean positionFlag){
    	// 選択肢の表示部を開く
        view.setVisibility(View.VISIBLE);
        // バージョンごとのHTML化処理
		if (Build.VERSION.SDK_INT < 11) {
            // 対応版が11未満の場合
            String html;
            // Below API 11 the HTML comes from the asset template and loads with the asset base
            // URL. From API 11 up, createHTML builds it directly and the view draws in software.
            html =  createChoiceHtml(word, density, viewSize);
            final String ASSETS_URL_PREFIX = "file:///android_asset/";
            view.loadDataWithBaseURL(ASSETS_URL_PREFIX, html, "text/html", "UTF-8", null);
        } else {
            // バージョンが11以上の場合
            view.loadDataWithBaseURL(null, createHTML(viewSize, density, word), "text/html", "UTF-8", null);
            if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        
        
        // 背景を透明にする
        view.setBackgroundColor(0x00000000);
        // スクロールバーを無効にする
        view.setVerticalScrollbarOverlay(true);
        // Scroll bars are turned off so the fixed-size text cell shows without scroll indicators.
        view.setVerticalScrollBarEnabled(false);
        view.setHorizontalScrollbarOverlay(true);
        view.setHorizontalScrollBarEnabled(false);
        
        // タップ設定
        if(positionFlag){
        	// 長押し無
            view.setOnLongClickListener(new OnLongClickListener() {
                
                @Override
                public boolean onLongClick(View view) {
                    // With positionFlag set, the view swallows long presses and every touch, so a
                    // shown example can't be selected or dragged. Choice views pass false and keep
                    // their own touch handling.
                    return true;
                }
            });
            // タッチ
            view.setLongClickable(false);
            view.setScrollContainer(false);
            view.setOnTouchListener(new OnTouchListener() {
				@Override
			    public boolean onTouch(View v, MotionEvent event) {
			        return true;
			    }
			});
        }
        
        // 表示幅を設定する
        choiceViewWidthChange(view, viewSize.width);
    }
    
    

    /**
     * 下段から選ぶオブジェクト(ChoiceTextViewを構成する。）
     * @param training
     */
    private void setupChoiceViews(TrainingTense training) {
        // 例表示用以外の選択肢を抜き出す
        final List<Integer> choiceIndexes = new ArrayList<Integer>();
        for (int i = 0; i < training.getChoices().length; i++) {
            // Type 3 marks the example choices shown in answer areas. Every other type becomes a
            // draggable choice, kept in the order the training lists it.
            if (training.getChoices()[i].getType() != 3) {
                choiceIndexes.add(i);
            }
        }
        
        // The narrowest area decides the size of every choice, so a choice fits whichever area it
        // is dropped on; for example, widths 200, 160 and 240 give 160. Starting from
        // Integer.MAX_VALUE lets the first entry always win.
        int width = Integer.MAX_VALUE;
    	ViewSize setViewSize = null;
    	// 最も幅の小さいエリアのサイズを取得する
    	for(int i =0; i<mViewSize.size(); i++){
    		ViewSize viewSize = mViewSize.valueAt(i);
    		if(width>viewSize.width){
    			width = viewSize.width;
    			setViewSize = viewSize;
    		}
    	}
    	// 表示する前に一旦全ての答えのレイアウトを非表示にする
        invisibleAllChoiceViews();
        // 選択肢を生成
        ChoiceTextView[] choiceViews = getAllChoiceViews();
        WebView[] choicePlaceholderViews = getAllChoicePlaceholderViews();
        // Non-example choice i fills choice view i and placeholder i. There are eight of each, and
        // views without a choice stay hidden by invisibleAllChoiceViews.
        for (int i = 0; i < choiceIndexes.size(); i++) {
            // 選択肢表示・表示文言
            int index = choiceIndexes.get(i);
            TrainingTenseChoice choice = training.getChoices()[index];
            ChoiceTextView choiceView = choiceViews[i];
            choiceView.setChoiceId(choice.getId());
            // setChoiceView makes this choice view visible again and leaves it touchable, because
            // the flag is false.
            setChoiceView(choiceView, setViewSize, choice.getWord(), false);
            
            // プレースホルダにも同じ選択肢を表示する
            WebView choicePlaceholderView = choicePlaceholderViews[i];
            // Placeholders always use createHTML with the asset base URL, whatever the API level,
            // unlike setChoiceView.
            choicePlaceholderView.loadDataWithBaseURL(
                    // HTML 内で assets 配下のリソースを参照するためのベースURL
                    "file:///android_asset/",
                    createHTML(setViewSize, density, choice.getWord()),
                    "text/html",
                    "UTF-8",
                    null);
            // The placeholder takes the narrowest width found above, the same width its choice
            // view gets.
            choiceViewWidthChange(choicePlaceholderView, width);
        }
    }
    
    
    /**
     * 機能：選択肢表示用のHTMLを生成する
     * @param viewSize 表示サイズ
     * @param density 画面密度
     * @param word 表示文字
     * @return 作成した文字列
     */
    private String createHTML(ViewSize viewSize,float density,String word){
        // ルビを除いた文字数を求める
        String newWord = word;

        // Counts characters without the readings. Each <ruby>base<rt>reading</rt></ruby> block is
        // cut out and its base text prepended; for example, <ruby>食<rt>た</rt></ruby>べる becomes
        // 食べる, of length 3. Only the length is used, so the text order is not kept. Every <ruby>
        // needs a later <rt> and </ruby>, because the substring bounds come from them.
        if (word.indexOf("<ruby>") != -1) {
            while (newWord.indexOf("<ruby>") != -1) {
                String cutWord = newWord.substring(newWord.indexOf("<ruby>"), newWord.indexOf("</ruby>") + "</ruby>".length());
                String ruby = cutWord.substring(cutWord.indexOf("<ruby>") + "<ruby>".length(), cutWord.indexOf("<rt>"));
                newWord = ruby + newWord.replace(cutWord, "");
            }
        }
        int fontSize;
            // Up to LIMIT (6) counted characters use FONT_SIZE_INT. Longer words drop to
            // FONT_SIZE_RUBY_INT_OVER if they contain ruby, or to FONT_SIZE_INT_OVER otherwise;
            // e.g. 食べる (3) keeps the normal size.
            if (word.indexOf("<ruby>") != -1) {
                if (newWord.length() <= LIMIT) {
                    fontSize = FONT_SIZE_INT;
                } else {
                    fontSize = FONT_SIZE_RUBY_INT_OVER;
                }
            } else {
                if (newWord.length() <= LIMIT) {
                    fontSize = FONT_SIZE_INT;
                } else {
                    fontSize = FONT_SIZE_INT_OVER;
                }
            }
            
            // HTML文字列を生成
            StringBuffer bf=new StringBuffer();
            // Builds one table cell sized to the area in CSS px, with the text centred both ways;
            // a height of 72 px at density 2.0 gives height:36px. checked only adds a background
            // colour, and both ruby length branches write the same markup.
            if (word.indexOf("<ruby>") != -1) {
                if (checked) {
                    if (newWord.length() <= LIMIT) {
                        bf.append("<html><body style=\"margin:0;padding:0;\">");
                        bf.append("<div style=\"background-color:#AAEEDD;display:table-cell;height:").append((int) (viewSize.height / density)).append("px;width:");
                    } else {
                        bf.append("<html><body style=\"margin:0;padding:0;\">");
                        bf.append("<div style=\"background-color:#AAEEDD;display:table-cell;height:").append((int) (viewSize.height / density)).append("px;width:");
                    }
                } else {
                    if (newWord.length() <= LIMIT) {
                        bf.append("<html><body style=\"margin:0;padding:0;\">");
                        bf.append("<div style=\"display:table-cell;height:").append((int) (viewSize.height / density)).append("px;width:");
                    } else {
                        bf.append("<html><body style=\"margin:0;padding:0;\">");
                        bf.append("<div style=\"display:table-cell;height:").append((int) (viewSize.height / density)).append("px;width:");
                    }
                }
            } else {
                if (checked) {
                    bf.append("<html><body style=\"margin:0;padding:0;\">");
                    bf.append("<div style=\"background-color:#AAEEDD;display:table-cell;height:").append((int) (viewSize.height / density)).append("px;width:");
                } else {
                    bf.append("<html><body style=\"margin:0;padding:0;\">");
                    bf.append("<div style=\"display:table-cell;height:").append((int) (viewSize.height / density)).append("px;width:");
                }
            }
            // Width uses the same conversion, truncated by the int cast, e.g. 201 px at density
            // 2.0 gives 100px. The font size is written as a px value.
            bf.append((int) (viewSize.width / density)).append("px;vertical-align:middle;text-align:center;font-size:").append(fontSize).append("px;color:#000000;\">");
            // The word is inserted as is, so its ruby markup renders as readings above the base
            // text.
            bf.append(word).append("</div></body></html>");
        LogUtil.v("output", "bf.toString() : " + bf.toString());
        return bf.toString();
    }
    
    /**
     * 用途：ビューの幅を指定の値に変更する
     * @param webView webView
     * @param width 幅
     */
    private void choiceViewWidthChange(View webView,int width){
        // Changes the width field of the view's current layout params in place, so the view must
        // already have params. The new width takes effect on the next layout pass.
        webView.getLayoutParams().width = width;
        webView.refreshDrawableState();
    }
    
    /**
     * 選択肢のテキストを含んだHTML文字列を作成して返します。
     * @param choiceString 選択肢のテキスト
     * @param density 画面密度
     * @param viewSize 選択肢のサイズ
     * @return 生成したHTML文字列
     */
    @SuppressLint("NewApi")
    private String createChoiceHtml(String choiceString, float density, ViewSize viewSize) {
        BufferedReader bufferedReader = null;
        try {
            // Copies the asset template line by line. Lines exactly equal to one of four tokens
            // become the choice text, height, width or font size, and all other lines are copied
            // as they are. readLine drops line breaks and none are added back.
            InputStream inputStream = getAssets().open("choice_template_tense.html");
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
            String line = null;
            
            // ルビを除いた文字数を求める
            String newWord = choiceString;
            // Same ruby-free length and font rule as createHTML, e.g. a 7-character word without
            // ruby gets FONT_SIZE_INT_OVER.
            if (choiceString.indexOf("<ruby>") != -1) {
                while (newWord.indexOf("<ruby>") != -1) {
                    String cutWord = newWord.substring(newWord.indexOf("<ruby>"), newWord.indexOf("</ruby>") + "</ruby>".length());
                    String ruby = cutWord.substring(cutWord.indexOf("<ruby>") + "<ruby>".length(), cutWord.indexOf("<rt>"));
                    newWord = ruby + newWord.replace(cutWord, "");
                }
            }

            int fontSize;
            if (choiceString.indexOf("<ruby>") != -1) {
                if (newWord.length() <= LIMIT) {
                    fontSize = FONT_SIZE_INT;
                } else {
                    fontSize = FONT_SIZE_RUBY_INT_OVER;
                }
            } else {
                if (newWord.length() <= LIMIT) {
                    fontSize = FONT_SIZE_INT;
                } else {
                    fontSize = FONT_SIZE_INT_OVER;
                }
            }
            
            // テンプレートのプレースホルダを置換する
            StringBuilder stringBuilder = new StringBuilder();
            while ((line = bufferedReader.readLine()) != null) {
                if (line.equals("__CHOICE_TEXT__")) {
                    stringBuilder.append(choiceString);
                } else if (line.equals("__CHOICE_TEXT_HEIGHT__")) {
                    // Height and width use the same CSS px conversion as createHTML, truncated by
                    // the int cast.
                    stringBuilder.append(String.valueOf((int) (viewSize.height / density)));
                } else if (line.equals("__CHOICE_TEXT_WIDTH__")) {
                    stringBuilder.append(String.valueOf((int) (viewSize.width / density)));
                } else if (line.equals("__CHOICE_TEXT_FONT_SIZE__")) {
                    stringBuilder.append(String.valueOf(fontSize));
                } else {
                    stringBuilder.append(line);
                }
            }
            
            LogUtil.v("html", stringBuilder.toString());
            return stringBuilder.toString();
        }catch (IOException e) {
            LogUtil.e("failed read template file.", e);
        }
        finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    LogUtil.e("failed close template file.", e);
                }
            }
        }
        // Reached only when reading the template fails; the view then loads an empty page.
        return "";
    }
    
    /**
     * 例表示用の選択肢データをフィルタリングして取り出します。
     * @param training 元となるトレーニングデータ
     * @return トレーニングデータの選択肢のうち例表示用のみ取り出したもの
     */
    private TrainingTenseChoice[] filterExampleTrainingTenseChoices(TrainingTense training) {
    	final List<TrainingTenseChoice> list = new ArrayList<TrainingTenseChoice>();
        for (TrainingTenseChoice choice : training.getChoices()) {
            // Keeps example choices (type 3) that name an area; an answer of 0 means the example
            // has no area and is left out.
            if (choice.getType() == 3 && choice.getAnswer() != 0) {
                list.add(choice);
            }
        }
        return list.toArray(new TrainingTenseChoice[list.size()]);
    }
    
    private void invisibleAllChoiceViews() {
        ChoiceTextView [] choiceViews = getAllChoiceViews();              
        for (ChoiceTextView choice : choiceViews) {
            // INVISIBLE rather than GONE, so hidden choices keep their place in the layout.
            choice.setVisibility(View.INVISIBLE);
        }
    }
    
    /**
     * 機能：画像背景とアイコンの切り替え処理
     */
    private final class UpdateAnswerStateListener implements OnChoiceDropListener {
        /**
         * Held weakly, so the listener stored in each choice view does not keep a finished
         * activity reachable; the drop callbacks do nothing once it is gone.
         */
        private WeakReference<PatternTenseActivity> outerActivity;
        /**
         * Area currently highlighted under a dragged choice, or null when none is highlighted.
         */
        private View HitAnswer=null;
        
        public UpdateAnswerStateListener(PatternTenseActivity outerActivity) {
            this.outerActivity = new WeakReference<PatternTenseActivity>(outerActivity);
        }
        
        @Override
        public void onDropInitialLocation(ChoiceTextView choice) {
            final PatternTenseActivity outerActivity = this.outerActivity.get();
            if (outerActivity != null) {
                // A choice dropped back at its start clears any area tagged with its id and
                // removes the highlight.
                outerActivity.cancelChoice(choice);
                onHitCancelAnswer();
            }
        }

        @Override
        public void onDropAnswer(ChoiceTextView choice, View answer) {
            final PatternTenseActivity outerActivity = this.outerActivity.get();
            // Cancelling before selecting keeps a choice in at most one area: moving it from area
            // A to area B clears A's tag first. Whatever id B held, an example or another choice,
            // is overwritten.
            if (outerActivity != null) {
                // 以前選択肢が選ばれていた場合は、選択肢を取り消す
                outerActivity.cancelChoice(choice);
                
                // 指定の回答に選択肢をセットする
                outerActivity.selectChoice(choice, answer);
                onHitCancelAnswer();
            }
        }
        
        @Override
        public void onHitAnswer(ChoiceTextView choice, View answer) {
            // When the hover moves to another area, the old area gets back its normal bitmap,
            // keyed by its own image id. The new area then shows the over bitmap, keyed by the
            // mTensesO id, drawn into the normal ImageView.
            if(HitAnswer!=null && HitAnswer.getId()!=answer.getId()){
                ImageView[] hit = getImageData(HitAnswer);
                if(hit!=null){
                    hit[0].setImageBitmap(tenseBitmaps.get(hit[0].getId()));
                    HitAnswer=null;
                }
            }
            ImageView[] hit = getImageData(answer);
            if(hit!=null){
                hit[0].setImageBitmap(tenseBitmaps.get(hit[1].getId()));
                HitAnswer=answer;
            }
        }

        @Override
        public void onHitCancelAnswer() {
            // Removes the highlight, if any, by restoring the normal bitmap; it is called after
            // every drop.
            if(HitAnswer!=null){
                ImageView[] hit = getImageData(HitAnswer);
                if(hit!=null){
                    hit[0].setImageBitmap(tenseBitmaps.get(hit[0].getId()));
                    HitAnswer=null;
                }
            }

        }
        
        /**
         * Area n maps to mTenses[n-1] and mTensesO[n-1]; any other id gives null, and the callers
         * then change nothing.
         */
        private ImageView[] getImageData(View answer){
            ImageView on=null;
            ImageView off=null;
            switch(answer.getId()) {
            case R.id.layout_training_tense_answer_1: on = mTenses[0];  
                                                      off = mTensesO[0]; break;
            case R.id.layout_training_tense_answer_2: on = mTenses[1];  
                                                      off = mTensesO[1];break;
            case R.id.layout_training_tense_answer_3: on = mTenses[2];  
                                                      off = mTensesO[2];break;
            case R.id.layout_training_tense_answer_4: on = mTenses[3];  
                                                      off = mTensesO[3];break;
            case R.id.layout_training_tense_answer_5: on = mTenses[4];  
                                                      off = mTensesO[4];break;
            case R.id.layout_training_tense_answer_6: on = mTenses[5];  
                                                      off = mTensesO[5];break;
            case R.id.layout_training_tense_answer_7: on = mTenses[6];  
                                                      off = mTensesO[6];break;
            }
            if(on!=null){
                return new ImageView[] {on,off};
            }else{
                return null;
            }
        }
    };
    
    // 選択肢の初期レイアウトパラメータ
    private Map<View, ViewGroup.LayoutParams> choiceViewInitialLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();
    /**
     * Tags hold boxed ids, so equals is needed to match them. Every area holding this choice is
     * cleared, and areas holding nothing are skipped.
     */
    private void cancelChoice(ChoiceTextView choice) {
        final View[] answerViews = getAllAnswerViews();
        for (View answer : answerViews) {
            final Object answeredChoiceId = answer.getTag(R.id.tag_training_common_answer_choice_id);
            // IDが同一でNULL以外のView全て初期化(NULL)する
            if((answeredChoiceId != null) && answeredChoiceId.equals(choice.getChoiceId())){
                answer.setTag(R.id.tag_training_common_answer_choice_id, null);
            }
        }
    }

    private void selectChoice(ChoiceTextView choice,View answer) {
        // Overwrites any id the area already held; the previous choice view itself is not moved
        // here.
        answer.setTag(R.id.tag_training_common_answer_choice_id, choice.getChoiceId());
    }

    /**
     * Returns every choice to its start and clears all area tags. It then restores the example
     * tags and the area 5 marker through setupAnswerExampleViews, and finally calls firstView().
     */
    private void resetChoiceAndAnswerState() {
        for (ChoiceTextView choiceView : getAllChoiceViews()) {
            choiceView.cancelAnswer();
        }
        final View[] answerViews = getAllAnswerViews();
        for (View answer : answerViews) {
            answer.setTag(R.id.tag_training_common_answer_choice_id, null);
        }
        setupAnswerExampleViews();
        firstView();
    }

    /**
     * 用途：回答を判定し、結果を記録する
     */
    private void judgeAnswer() {
        // 回答の取得・結合
        final Map<Integer, Integer> answer = new HashMap<Integer, Integer>();
        // Builds answer number to choice id for every tagged area except those holding the
        // DUMMY_NUM_TAG marker; example tags count as well. For example, choice 15 on layout_2
        // gives the entry 1 -> 15.
        for (View answerView : getAllAnswerViews()) {
            if( answerView.getTag(R.id.tag_training_common_answer_choice_id) != null &&
            		DUMMY_NUM_TAG != Integer.parseInt(answerView.getTag(R.id.tag_training_common_answer_choice_id).toString())){
                // Both tags must be boxed Integers, because they are cast directly.
                final int answerNo = (Integer) answerView.getTag(R.id.tag_training_tense_answer_no);
                final int choiceId = (Integer) answerView.getTag(R.id.tag_training_common_answer_choice_id);
                
                answer.put(answerNo, choiceId);
            }
        }
        
        boolean isCorrect = false;
        // ユーザー回答数と正回答数が合致するか確認
        if (model.getAnswerCount() == answer.size()) {
            // A different number of filled areas counts as wrong without asking the model, e.g. 3
            // filled when 4 are expected.
            isCorrect = model.judge(answer);
        }
        // Sends move_control with isMove false to local receivers before the result is shown.
        Intent intent = new Intent("move_control");
        intent.putExtra("isMove", false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        if (isCorrect) {
            // 正解機能処理
            innerCorrect();
        } else {
            // 不正解機能処理
            innerNotCorrect();
         
        }
        // The attempt is recorded for both outcomes.
        storeTrainingMemorization(isCorrect);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pattern_tense3;
    }
    
    @Override
    public void onClickUndo(View v) {
        LogUtil.d("onClickUndo");
        resetChoiceAndAnswerState();
        // The open answer dialog is dismissed after the reset, so judging is possible again.
        if (isShowingAnswerDialog()) {
            dismissDialog(DIALOG_ID_TRAINING_ANSWER);
        }
    }

    @Override
    public void onClickJudge(View v) {
        LogUtil.d("onClickJudge");
        // Judging is skipped while the answer dialog is open, so repeated taps don't record the
        // same attempt twice.
        if (!isShowingAnswerDialog()) {
            judgeAnswer();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        ImageView image_pencil = (ImageView) findViewById(R.id.image_pencil);
        TextView text_pencil = (TextView) findViewById(R.id.pencil_text);
        // Runs on every resume. Japanese uses the title image and the plain answer background;
        // other languages use localized strings looked up by key, a drag icon and the alternate
        // background.
        if (isSelectedJapanese()) {
            image_pencil.setImageResource(R.drawable.img_training_utiyoso_title);
            image_pencil.setVisibility(View.VISIBLE);
            text_pencil.setText("");
            text_pencil.setVisibility(View.GONE);
        } else {
            image_pencil.setVisibility(View.GONE);
            text_pencil.setText(getLocalizedResourceString("83"));
            text_pencil.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon,0,0,0);
            text_pencil.setVisibility(View.VISIBLE);
        }
        LinearLayout layout_training_tense_answer = (LinearLayout)findViewById(R.id.layout_training_tense_answer);
        TextView word_text = (TextView)findViewById(R.id.word_text);
        
        if (isSelectedJapanese()) {
            layout_training_tense_answer.setBackgroundResource(R.drawable.answer);
            word_text.setText("");
            word_text.setVisibility(View.GONE);
        } else {
            layout_training_tense_answer.setBackgroundResource(R.drawable.answer_e);
            word_text.setText(getLocalizedResourceString("84"));
            word_text.setVisibility(View.VISIBLE);
        }
    }


    // 回答エリアの画像(通常時・選択時)
    private ImageView mTenses[];
    private ImageView mTensesO[];
    private Map<Integer, Bitmap>  tenseBitmaps = new HashMap<Integer, Bitmap>();
    
    /**
     * Must run before any drag. It sets the normal and over images by type, then caches each
     * bitmap by ImageView id in tenseBitmaps for the hover swap. For any other hinshi type, the
     * images already in the layout are the ones cached.
     */
    private void setTenseImages(TrainingTense training) {
        // 順番の注意
        // id=answer(1～7)
        // answer_no（選んだ選択肢がどの位置に置かれたかの数字）
        {
            ImageView tense1 = (ImageView) this.findViewById(R.id.image_training_tense_answer_1);
            ImageView tense2 = (ImageView) this.findViewById(R.id.image_training_tense_2);
            ImageView tense3 = (ImageView) this.findViewById(R.id.image_training_tense_answer_3);
            ImageView tense4 = (ImageView) this.findViewById(R.id.image_training_tense_4);
            ImageView tense5 = (ImageView) this.findViewById(R.id.image_training_tense_5);
            ImageView tense6 = (ImageView) this.findViewById(R.id.image_training_tense_6);
            ImageView tense7 = (ImageView) this.findViewById(R.id.image_training_tense_7);
            
            ImageView tense1o = (ImageView) this.findViewById(R.id.image_training_tense_answer_1o);
            ImageView tense2o = (ImageView) this.findViewById(R.id.image_training_tense_2o);
            ImageView tense3o = (ImageView) this.findViewById(R.id.image_training_tense_answer_3o);
            ImageView tense4o = (ImageView) this.findViewById(R.id.image_training_tense_4o);
            ImageView tense5o = (ImageView) this.findViewById(R.id.image_training_tense_5o);
            ImageView tense6o = (ImageView) this.findViewById(R.id.image_training_tense_6o);
            ImageView tense7o = (ImageView) this.findViewById(R.id.image_training_tense_7o);
            
            mTenses = new ImageView[]{tense1, tense2, tense3, tense4, tense5, tense6, tense7};
            mTensesO = new ImageView[]{tense1o, tense2o, tense3o, tense4o, tense5o, tense6o, tense7o};
            int hinshiType = training.getHinshiType();
            
            switch (hinshiType) {
            case TrainingTense.HINSHI_DOUSHI:
                // 動詞
                mTenses[0].setImageResource(R.drawable.img_tensu_doushi_standard);
                mTenses[1].setImageResource(R.drawable.img_tensu_doushi_right_up);
                mTenses[2].setImageResource(R.drawable.img_tensu_doushi_standard);
                mTenses[3].setImageResource(R.drawable.img_tensu_doushi_right_down);
                // A verb's area 5 shows its icon only when answer5 is 1, matching the visibility
                // rule in setupAnswerVisibleForFive.
                if (1 == training.getAnswer5()) {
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
                if (1 == training.getAnswer5()) {
                    mTensesO[4].setImageResource(R.drawable.img_tensu_doushi_standard3_over);
                } else {
                    mTensesO[4].setImageResource(R.drawable.img_tensu_doushi_none);
                }
                mTensesO[5].setImageResource(R.drawable.img_tensu_doushi_standard2_over);
                mTensesO[6].setImageResource(R.drawable.img_tensu_doushi_standard2_over);
                break;
            case TrainingTense.HINSHI_KEIYOUSHI:
                // 形容詞
                mTenses[0].setImageResource(R.drawable.img_tensu_keiyo_standard);
                mTenses[1].setImageResource(R.drawable.img_tensu_keiyo_right_up);
                mTenses[2].setImageResource(R.drawable.img_tensu_keiyo_standard);
                mTenses[3].setImageResource(R.drawable.img_tensu_keiyo_right_down);
                // Adjectives always use the empty image for area 5, the area that gets
                // DUMMY_NUM_TAG.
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
                break;
            }
        }
        
        ImageView[][] tenseViewSets = new ImageView[][] { mTenses, mTensesO } ;
        
        for (ImageView[] imageViews : tenseViewSets) {
            for (int i = 0; i < imageViews.length; i++) {
                // Each drawable must be a BitmapDrawable, or the cast throws; a null drawable is
                // skipped and gets no cached bitmap.
                final BitmapDrawable bitmapDrawable = (BitmapDrawable) imageViews[i].getDrawable();
                if (bitmapDrawable == null) {
                    continue;
                }
                tenseBitmaps.put(imageViews[i].getId(), bitmapDrawable.getBitmap());
            }
        }
    }
    
    
   
    @Override
    public void reset(boolean resetFlag) {
        // true rebuilds the answer state from scratch; false only calls revert().
        if (resetFlag) {
            resetChoiceAndAnswerState();
        } else {
            revert();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Releases WebViews, images and the player after the base class has run. Only
        // IllegalStateException is caught, and the release steps stop at the first one thrown.
        try {
            // 回答例エリアのリリース処理
            for (WebView exampleView : getAllAnswerExampleViews()) {
                exampleView.setBackgroundDrawable(null);
                // A destroyed WebView can't be used again, so nothing may load into these views
                // after this point.
                exampleView.destroy();
            }
            
            // テキスト選択肢エリアのリリース処理
            for (ChoiceTextView choiceView : getAllChoiceViews()) {
                choiceView.onDestroy();
                choiceView.setBackgroundDrawable(null);
                choiceView.destroy();
            }
            
            for (WebView choicePlaceholderView : getAllChoicePlaceholderViews()) {
                choicePlaceholderView.setBackgroundDrawable(null);
                choicePlaceholderView.destroy();
            }
            
            // 正解ダイアログの画像
            {
                final ImageView c = (ImageView)findViewById(R.id.img_answer_dialog_correct);
                if (c != null) {
                    c.setImageDrawable(null);
                }
            }
            
            // ヘッダー背景
            {
                final ImageView c = (ImageView)findViewById(R.id.imageView1);
                if (c != null) {
                    c.setImageDrawable(null);
                }
            }

            // 不正解ダイアログの画像
            {
                final ImageView c = (ImageView)findViewById(R.id.img_answer_dialog_incorrect_kotoba);
                if (c != null) {
                    c.setImageDrawable(null);
                }
            }
            
            {
                final ImageView c = (ImageView)findViewById(R.id.img_answer_dialog_correct);
                if (c != null) {
                    c.setImageDrawable(null);
                }
            }
        
            // Dropping these references lets the training data and model be collected with the
            // activity.
            training = null;
            model = null;
            
            if (choiceViewInitialLayoutParams != null) {
                choiceViewInitialLayoutParams.clear();
            }
            choiceViewInitialLayoutParams = null;
            
            if (playerLocal != null) {
                // The player is stopped when it is still playing and released in every case; the
                // field is cleared either way.
                if (playerLocal.isPlaying()) {
                    playerLocal.stop();
                }
                playerLocal.release();
                playerLocal = null;
            }
            // Clearing the drawables drops the views' hold on the bitmaps; the tenseBitmaps map
            // itself is not cleared here.
            if (mTenses != null) {
                for (ImageView tense: mTenses) {
                    tense.setImageDrawable(null);
                }
            }
            mTenses = null;
            if (mTensesO != null) {
                for (ImageView tenseO: mTensesO) {
                    tenseO.setImageDrawable(null);
                }
            }
            mTensesO = null;
        } catch (IllegalStateException e) {
        	e.printStackTrace();
        }
        // GC を強制する
        System.gc();
    }
}
