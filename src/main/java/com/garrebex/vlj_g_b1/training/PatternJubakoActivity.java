/*
 * Runs a drag-and-drop training screen. It loads the TrainingJubako rows for one training id and
 * groups them by consecutive training id. One group at a time is shown on a 4-by-3 grid of answer
 * cells, and up to nine draggable choice views are filled with the group's non-example rows. Each
 * cell carries 1-based x/y tags and a jubako-id tag: a drop writes the id tag, and judgeAnswer
 * turns the tags into an (x,y)-to-id map for the model. setupAllAnswerViews refreshes
 * mAnswerBackgrounds, mAnswerBackgroundsOver and tenseBitmaps, and the hover listener reads them,
 * so a group must be set up before any drag.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import com.garrebex.vlj_g_b1.training.database.TrainingJubako;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Superclass members used here, such as mCategoryId, getTrainingId, initialize, revert, firstView,
 * innerCorrect and isShowingAnswerDialog, are not declared in this class; the shown code only
 * calls them.
 */
public class PatternJubakoActivity extends BasePatternActivity {

    public static final String EXTRA_KEY_LESSON_ID = "lesson_id";
    /**
     * Asset folder for card images, read only on the promotion path of loadCardImage; the other
     * path reads from images/ under getFilesDir().
     */
    private static final String PATH_IMAGES_CARD = "images/card/";
    /**
     * Scales the ruby-text length when a choice is sized; for example 8 ruby characters times 0.75
     * gives 6, and the product is truncated to int.
     */
    private static float RATIO_RUBY = 0.75f;

    /**
     * Base URL passed with the template HTML, so relative references inside the loaded page
     * resolve under the app's assets folder.
     */
    private static final String ASSETS_URL_PREFIX = "file:///android_asset/";
    
    /**
     * Built once in onCreate from every row; judgeAnswer asks it for the expected answer count and
     * for the verdict, keyed by training id.
     */
    private PatternJubakoModel model;
    /**
     * One inner array per run of rows that share a training id, in database order;
     * currentTrainingIndex picks the run on screen and is only ever assigned 0 in this class.
     */
    private TrainingJubako[][] lessonTrainings;
    private int currentTrainingIndex;

    /**
     * Maps each choice view to the LayoutParams it had when onCreate ran; cleared and dropped in
     * onDestroy.
     */
    private Map<View, ViewGroup.LayoutParams> choiceViewInitialLayoutParams = new HashMap<View, ViewGroup.LayoutParams>();
    /**
     * Display density, 2.0 until onCreate reads the real value; it scales choice widths in
     * setupChoiceViews and decides when loadCardImage uses the fixed 1.5 scale.
     */
    private float density = 2.0f;
	/**
	 * The twelve normal background views in flattened grid order, replaced on every
	 * getAllAnswerBackgroundViews call and read by getImageData.
	 */
	private ImageView[] mAnswerBackgrounds;
	/**
	 * The hover-state twins of mAnswerBackgrounds, in the same order; each one holds the _over
	 * card image when that file exists.
	 */
	private ImageView[] mAnswerBackgroundsOver;
    /**
     * Sound file looked up for the training; it stays null in promotion mode, and a null or empty
     * value hides both play controls.
     */
    private String questionSoundFile;
    /**
     * The single player for question audio; playSound releases the previous one before creating
     * another, and onDestroy releases the last one.
     */
    private MediaPlayer playerLocal;
	/**
	 * Bitmap cache keyed by ImageView id. It is filled after each group is laid out, with whatever
	 * bitmap each normal and over view shows at that point, so the hover listener can swap bitmaps
	 * into the normal view without decoding files again.
	 */
	private Map<Integer, Bitmap> tenseBitmaps= new HashMap<Integer, Bitmap>();
	/**
	 * Set once any row arrives with X equal to 10 and never cleared, so every later layout hides
	 * cell (3,1).
	 */
	private boolean mFlg10 = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any layout work, because setupChoiceViews multiplies widths by it.
        density = getResources().getDisplayMetrics().density;
        // -1 means the intent carried no category id; onClickBack uses this to decide which list
        // activity receives the cancel result.
        mCategoryId = getIntent().getLongExtra("category_id", -1);

        TrainingDatabaseHelper dbHelper = null;
        try {
            LogUtil.v("getTrainingId() : " + getTrainingId());
            dbHelper = new TrainingDatabaseHelper(getApplicationContext());
            TrainingJubako[] allTrainings = dbHelper.findTrainingJubakoByTrainingId(getTrainingId());
            // A null or empty result ends the activity at once; the finally block below still
            // closes the database helper despite the early return.
            if (allTrainings == null || allTrainings.length <= 0) {
                LogUtil.w("training not found.");
                finish();
                return;
            }
            // In promotion mode the sound query is skipped, so questionSoundFile stays null.
            if (!TopActivity.sIsPromotion) {
                questionSoundFile = dbHelper.findTrainingJubakoSoundByTrainingId(getTrainingId());
            }
            // The model receives the rows before buildLessonTrainings rewrites any X of 10 on them
            // to 2.
            model = new PatternJubakoModel(allTrainings);

            currentTrainingIndex = 0;

            // トレーニングIDごとに問題を分割
            lessonTrainings = buildLessonTrainings(allTrainings);
            LogUtil.v("lessonTrainings = " + Arrays.deepToString(lessonTrainings));

            // 答えビューにX座標・Y座標(1始まり)のタグをセット
            View[][] answerViews = getAllAnswerViews();
            // Tags are 1-based to match the X/Y stored in the rows. For example answerViews[2][0]
            // gets x=3, y=1, and judgeAnswer reads these tags back to build its (x, y) keys.
            for (int x = 0; x < answerViews.length; x++) {
                for (int y = 0; y < answerViews[x].length; y++) {
                    View view = answerViews[x][y];
                    view.setTag(R.id.tag_training_jubako_answer_x, x + 1);
                    view.setTag(R.id.tag_training_jubako_answer_y, y + 1);
                }
            }
            // 答えビューを1次元配列に変換
            List<View> answerViewsList = new ArrayList<View>();
            // Flattening row by row gives 12 views in the order (1,1), (1,2), (1,3), (2,1) and so
            // on.
            for (View[] views : answerViews) {
                answerViewsList.addAll(Arrays.asList(views));
            }
            // 選択肢ビューに答えビュー(の配列)をセット
            for (ChoiceTextView choice : getAllChoiceViews()) {
                choice.setAllAnswerView(answerViewsList.toArray(new View[answerViewsList.size()]));
                choice.setOnChoiceDropListener(new UpdateAnswerStateListener(this));
                choiceViewInitialLayoutParams.put(choice, choice.getLayoutParams());
            }

            // Contents are set only after the tags above exist. On IOException, finish() only
            // schedules the close, so the listener setup below still runs.
            try {
                // 問題(選択肢・答え)をセット
                setTrainingContents(currentTrainingIndex);

                // ヘッダをセット
                setHeader(allTrainings[0].getTrainingName(), true, true, false, 0);
            } catch (IOException ex) {
                LogUtil.e("failed set traning contents");
                finish();
            }

            // 空白領域のクリックを、選択肢の解放のトリガーにするためのリスナーをセット
            View touchLayout = findViewById(R.id.touchLayout);
            // A touch on the empty area undoes the last placement only while the wrong-answer
            // frame is visible; returning false leaves the event to any other handler.
            touchLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
                    if(resultNGFrameLayout.getVisibility() == View.VISIBLE) {
                        revert();
                    }

                    return false;
                }

            });
            View incorrectLayout = findViewById(R.id.image_training_answer_background);
            // The same rule applies to touches on the answer background image.
            incorrectLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
                    if(resultNGFrameLayout.getVisibility() == View.VISIBLE) {
                        revert();
                    }

                    return false;
                }

            });

            // ガイド画像をセット
            super.initialize(allTrainings[0].getAnswerImageFile(),
                             allTrainings[0].getAnswerImageVoice(),
                             allTrainings[0].getLessonId());
            // 問題音声再生アイコンの表示不表示設定
            final LinearLayout playLinearLayout =   (LinearLayout)findViewById(R.id.playLinearLayout);
            LinearLayout replayLinearLayout = (LinearLayout)findViewById(R.id.replayLinearLayout);
            // There are three outcomes: promotion mode hides both play controls, and so does a
            // missing sound file; otherwise both show, with the replay button invisible until the
            // first playback completes.
            if (!TopActivity.sIsPromotion) {
                if(!TextUtils.isEmpty(questionSoundFile)) {
                    playLinearLayout.setVisibility(View.VISIBLE);
                    replayLinearLayout.setVisibility(View.VISIBLE);
                    // リプレイボタン
                    final ImageButtonPlus replayImageView = (ImageButtonPlus)findViewById(R.id.replayImageView);
                    replayImageView.setVisibility(View.INVISIBLE);
                    replayImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabled so that repeated taps cannot restart the clip;
                            // SoundCompletionLocalListener enables it again.
                            replayImageView.setEnabled(false);
                            playSound(questionSoundFile);
                        }
                    });
                    // 再生ボタン
                    final ImageButtonPlus playImageView = (ImageButtonPlus)findViewById(R.id.playImageView);
                    playImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The play control disappears on the first tap, and the replay button
                            // takes its place after playback ends.
                            playLinearLayout.setVisibility(View.GONE);
                            playSound(questionSoundFile);
                        }
                    });
                }else{
                    playLinearLayout.setVisibility(View.GONE);
                    replayLinearLayout.setVisibility(View.GONE);
                }
            }else{
                playLinearLayout.setVisibility(View.GONE);
                replayLinearLayout.setVisibility(View.GONE);
            }
        } finally {
            // Runs on every path out of the try, including the early return when no rows were
            // found.
            if (dbHelper != null) {
                dbHelper.close();
            }
        }
    }
    
    private void playSound(String sound){
        // Each call starts from a new player, so an earlier clip that is still playing is released
        // first.
        if (playerLocal != null) {
            playerLocal.release();
        }
        playerLocal = new MediaPlayer();
        playerLocal.setAudioStreamType(AudioManager.STREAM_MUSIC);
        playerLocal.setOnPreparedListener(new SetLocalPreparedListener());
        playerLocal.setOnCompletionListener(new SoundCompletionLocalListener());

        // With a null name the new player gets no data source and nothing plays, so the completion
        // listener never runs and the play controls stay as they were.
        if (sound == null) {
            LogUtil.w("voice filename is null.");
        } else {
            FileInputStream fis = null;
            try {
                // Sound files are read from sounds/ under getFilesDir(). A missing file throws
                // FileNotFoundException here, which the IOException branch below catches.
                fis = new FileInputStream(new File(this.getFilesDir(), "sounds/" + sound)
                        .getAbsolutePath());
                FileDescriptor fd = fis.getFD();
                playerLocal.setDataSource(fd);
                // prepare() blocks until the clip is ready, and only then does start() begin
                // playback.
                playerLocal.prepare();
                playerLocal.start();

                LogUtil.v("voice filename = " + sound);
            } catch (IllegalArgumentException e) {
                // Every failure is only logged, so the screen stays usable without audio.
                LogUtil.e("failed load voice file. file = " + sound, e);
            } catch (IllegalStateException e) {
                LogUtil.e("failed load voice file. file = " + sound, e);
            } catch (IOException e) {
                LogUtil.e("failed load voice file. file = " + sound, e);
            } finally {
                // The stream is closed whether loading succeeded or failed.
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        LogUtil.e("failed load voice file. file = " + sound, e);
                    }
                }
            }
        }
    }
    
    private TrainingJubako[][] buildLessonTrainings(TrainingJubako[] allTrainings) {
        // -1 marks that no row has been seen yet; training ids are expected to be non-negative.
        int prevTrainingId = -1;
        List<List<TrainingJubako>> allJubakos = new ArrayList<List<TrainingJubako>>();
        List<TrainingJubako> jubakos = new ArrayList<TrainingJubako>();
        for (TrainingJubako jubako : allTrainings) {
            // X=10 をX=2に置き換え、mFlg10 = true
			if (10 == jubako.getX()) {
				jubako.setX(2);
				mFlg10 = true;
			}
            int trainingId = jubako.getTrainingId();
            // Only a change between neighbouring rows starts a new group, so ids 5,5,7,7,5 give
            // three groups: [5,5], [7,7] and [5].
            if (prevTrainingId < 0) {
                prevTrainingId = trainingId;
            } else if (prevTrainingId != trainingId) {
                allJubakos.add(jubakos);
                jubakos = new ArrayList<TrainingJubako>();
                prevTrainingId = trainingId;
            }
            jubakos.add(jubako);
        }
        // The last open group is added after the loop. An empty input would give one empty group,
        // but onCreate finishes before calling this with no rows.
        allJubakos.add(jubakos);

        TrainingJubako[][] lessonTrainings = new TrainingJubako[allJubakos.size()][];
        for (int i = 0; i < allJubakos.size(); i++) {
            List<TrainingJubako> jubako = allJubakos.get(i);
            lessonTrainings[i] = jubako.toArray(new TrainingJubako[jubako.size()]);
        }

        return lessonTrainings;
    }

    private void setTrainingContents(int trainingIndex) throws IOException {
        // The order of steps matters. Backgrounds come first, so the view arrays and the bitmap
        // cache are current. Examples come next. Then the reset clears every answer tag and
        // re-runs the example setup for getCurrentTrainingJubako(), which reads
        // currentTrainingIndex rather than trainingIndex. Choices come last.
        TrainingJubako[] trainings = lessonTrainings[trainingIndex];

        // 答えビュー(背景画像)をセット
        setupAllAnswerViews(trainings);

        // 答えビュー(例文)をセット
        setupAllAnswerExampleViews(trainings);

        // 選択肢・答えの状態をリセット
        resetChoiceAndAnswerState();

        // 選択肢ビューをセット
        setupChoiceViews(trainings);
    }

    /**
     * This call also replaces mAnswerBackgrounds and mAnswerBackgroundsOver as a side effect.
     * getImageDataOver and the hover handlers depend on these fields being refreshed.
     */
    private ImageView[][] getAllAnswerBackgroundViews() {
    	// The outer index is x-1 and the inner index y-1, the same shape as getAllAnswerViews, so
    	// backgroundViews[x-1][y-1] and answerViews[x-1][y-1] name the same cell. The _o views go
    	// only into mAnswerBackgroundsOver.
    	ImageView [] answer1 = new ImageView[3];
        ImageView answer1_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_1_1);
        ImageView answer1_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_1_2);
        ImageView answer1_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_1_3);
        ImageView answer1_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_1_1o);
        ImageView answer1_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_1_2o);
        ImageView answer1_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_1_3o);
        answer1[0] = answer1_1;
        answer1[1] = answer1_2;
        answer1[2] = answer1_3;

    	ImageView [] answer2 = new ImageView[3];
        ImageView answer2_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_2_1);
        ImageView answer2_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_2_2);
        ImageView answer2_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_2_3);
        ImageView answer2_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_2_1o);
        ImageView answer2_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_2_2o);
        ImageView answer2_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_2_3o);
        answer2[0] = answer2_1;
        answer2[1] = answer2_2;
        answer2[2] = answer2_3;

    	ImageView [] answer3 = new ImageView[3];
    	
        ImageView answer3_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_3_1);
        ImageView answer3_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_3_2);
        ImageView answer3_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_3_3);
        ImageView answer3_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_3_1o);
        ImageView answer3_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_3_2o);
        ImageView answer3_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_3_3o);
        answer3[0] = answer3_1;
        answer3[1] = answer3_2; 
        answer3[2] = answer3_3;

    	ImageView [] answer4 = new ImageView[3];
        ImageView answer4_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_4_1);
        ImageView answer4_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_4_2);
        ImageView answer4_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_4_3);
        ImageView answer4_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_4_1o);
        ImageView answer4_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_4_2o);
        ImageView answer4_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_4_3o);
        answer4[0] = answer4_1;
        answer4[1] = answer4_2;
        answer4[2] = answer4_3;
        /**
         * 通常時に利用するイメージビュー
         */
        mAnswerBackgrounds = new ImageView[] { answer1_1, answer1_2,answer1_3,
                answer2_1, answer2_2,answer2_3,
                answer3_1, answer3_2,answer3_3,
                answer4_1, answer4_2,answer4_3
                };
        /**
         * オーバー選択時に利用するイメージビュー
         */
        mAnswerBackgroundsOver = new ImageView[] { answer1_1o, answer1_2o,answer1_3o,
        		answer2_1o, answer2_2o,answer2_3o,
        		answer3_1o, answer3_2o,answer3_3o,
        		answer4_1o, answer4_2o,answer4_3o
                };

        ImageView [][] answer = new ImageView[][] {answer1,answer2,answer3,answer4};
        
        return answer;
    }

    private void setupAllAnswerViews(TrainingJubako[] trainings) {
        // 答えビュー(背景)を一旦不可視に
        ImageView[][] backgroundViews = getAllAnswerBackgroundViews();
        // Clearing every drawable first means cells that the current group does not use show
        // nothing left over from an earlier group.
        for (ImageView[] imageViews : backgroundViews) {
            for (ImageView imageView : imageViews) {
                imageView.setImageDrawable(null);
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        // 答えビューも一旦不可視に
        View[][] answerViews = getAllAnswerViews();
        for (View[] views : answerViews) {
            for (View view : views) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        
        // 現在のトレーニングに合わせて位置をセットし、可視に
        for (TrainingJubako training : trainings) {
            // Rows at (0,0) have no cell and get no background.
            if (training.getX() == 0 && training.getY() == 0) {
                continue;
            }
            // X must be 1 to 4 and Y 1 to 3 here; any X of 10 has already been rewritten to 2.
            ImageView backgroundView = backgroundViews[training.getX() - 1][training.getY() - 1];
            // 答え画像をセット
            try {
                // The normal image must be loaded first. loadCardImageOver finds its target
                // through mAnswerBackgroundsOver, which getAllAnswerBackgroundViews filled just above.
                loadCardImage(backgroundView, training.getCard().getJubakoBackFilename(),training.getX());
                loadCardImageOver(backgroundView, training.getCard().getJubakoBackFilename(),training.getX());
                
                // Shown only when both loads succeed. Any IOException other than a missing _over
                // file skips this line and leaves the background hidden, while the answer view
                // below is still made visible.
                backgroundView.setVisibility(View.VISIBLE);
            } catch (IOException e) {
                LogUtil.e("failed load card image file.", e);
            }
            View answerView = answerViews[training.getX() - 1][training.getY() - 1];
            // 答えビューも可視に
            answerView.setVisibility(View.VISIBLE);
        }
        
        
        // Caches the bitmap that each normal and over view now shows. Views cleared above have no
        // drawable and are skipped, so their earlier cache entries are left as they were.
        ImageView [][] views = new ImageView[][] {mAnswerBackgrounds,mAnswerBackgroundsOver};
        for(ImageView [] imageviews:views){
	        for(int i=0;i<imageviews.length;i++){
	            // The cast holds for views filled here, because loadCardImage sets images through
	            // setImageBitmap.
	            BitmapDrawable bitmapDrawable =  (BitmapDrawable)imageviews[i].getDrawable();
	            if (bitmapDrawable != null) {
	            	tenseBitmaps.put(imageviews[i].getId(),bitmapDrawable.getBitmap());
	            }
	        }
        }
        
        
        // Applied after the visibility loop so that it overrides it; GONE also removes the cell's
        // space from the layout.
        if (mFlg10) {
	        backgroundViews[2][0].setVisibility(View.GONE);
	        answerViews[2][0].setVisibility(View.GONE);
        }
        
    }

    private void loadCardImage(ImageView view, String fileName, int x) throws IOException {
        // The promotion and file branches differ only in the source: assets under images/card/, or
        // images/ under getFilesDir().
        float viewWidth  = 0;
        if (TopActivity.sIsPromotion) {
			InputStream imageStream = getAssets().open(PATH_IMAGES_CARD + fileName);
			try {
				// 座標xに応じて表示幅を取得
				switch (x) {
				// Target width by column: column 1 uses the left width, columns 2 and 3 the centre
				// width, column 4 the right width. Any other x leaves 0, which gives a scale of 0.
				case 1:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoLeftWidth);
					break;
				case 2:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoCenterWidth);
					break;
				case 3:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoCenterWidth);
					break;
				case 4:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoRightWidth);
					break;
				}
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				int width  = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				/**
				 * 拡大縮小率
				 */
				Matrix matrix = new Matrix();
				float scale;
				// The scale fits the bitmap's width to the column; for example, a 600-pixel-wide
				// card in a 300-pixel column gives 0.5. It is applied to both axes, so the aspect
				// ratio is kept.
				scale = viewWidth / (float)width;
				density = getResources().getDisplayMetrics().density;

				// Above density 2 the column width is ignored and every card is enlarged by a
				// fixed 1.5.
				if (density > 2) {
					matrix.postScale(1.5f, 1.5f);
				}else{
					matrix.postScale(scale, scale);
				}
				// Creates the scaled copy with filtering turned on; only this copy is handed to
				// the view.
				Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix ,true);
				// 画像をセット
				view.setImageBitmap(bitmap2);
			} finally {
			    // Closed on success and on failure.
			    imageStream.close();
			}
        } else {
        	InputStream imageStream = new FileInputStream(
        			new File(this.getFilesDir(),
        					"images/" + fileName).getAbsolutePath());
			try {
				// 座標xに応じて表示幅を取得
				switch (x) {
				case 1:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoLeftWidth);
					break;
				case 2:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoCenterWidth);
					break;
				case 3:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoCenterWidth);
					break;
				case 4:
					viewWidth = this.getResources().getDimensionPixelSize(R.dimen.jubakoRightWidth);
					break;
				}
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				int width  = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				/**
				 * 拡大縮小率
				 */
				Matrix matrix = new Matrix();
				float scale;
				scale = viewWidth / (float)width;
				density = getResources().getDisplayMetrics().density;

				if (density > 2) {
					matrix.postScale(1.5f, 1.5f);
				}else{
					matrix.postScale(scale, scale);
				}
				Bitmap bitmap2 = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix ,true);
				// 画像をセット
				view.setImageBitmap(bitmap2);
			} finally {
			    imageStream.close();
			}
        }
    }
    private void loadCardImageOver(ImageView view, String fileName, int x) throws IOException {
    	// Returns null for a view id outside the twelve grid backgrounds.
    	ImageView imageViewover = getImageDataOver(view);
        // Every .png in the name is removed before _over.png is appended, so card_a.png becomes
        // card_a_over.png.
        String fileNameOver = fileName.replace(".png", "") + "_over.png";
        LogUtil.d("card image fileNameOver = " + fileNameOver);
        	
        try {
            // A missing _over file is swallowed and leaves the hover view empty; any other
            // IOException propagates to setupAllAnswerViews.
            loadCardImage(imageViewover, fileNameOver, x);
        } catch (FileNotFoundException e) {
            // オーバー用画像が存在しない場合は読み込まない
            e.printStackTrace();
        }
    }

    private void setupAllAnswerExampleViews(TrainingJubako[] trainings) {
        // 答えビュー(例文)を一旦不可視に
        WebView[][] exampleViews = getAllAnswerExampleViews();
        // All twelve example views are hidden before the current group's examples are shown.
        for (WebView[] exampleView : exampleViews) {
            for (WebView view : exampleView) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        View[][] answerViews = getAllAnswerViews();

        // 現在の例文に合わせて位置をセットし、可視に
        TrainingJubako[] exampleJubako = filterExampleTrainingJubako(trainings);
        for (TrainingJubako jubako : exampleJubako) {
            // Unlike the background loop, this loop does not skip (0,0) rows, so each example row
            // must carry X 1 to 4 and Y 1 to 3.
            WebView exampleView = exampleViews[jubako.getX() - 1][jubako.getY() - 1];
            exampleView.setVisibility(View.VISIBLE);
            // Nexsus7判定
            boolean isNexus7 = this.getResources().getBoolean(R.bool.is_nexus7);
            if (isNexus7) {
                setupChoiceWebViewNexus7(exampleView, jubako.getWord());
            }else{
                setupChoiceWebView(exampleView, jubako.getWord());
            }
            View answerView = answerViews[jubako.getX() - 1][jubako.getY() - 1];
            // Example cells are pre-answered with their own jubako id, so they appear in
            // judgeAnswer's map alongside the dropped choices.
            answerView.setTag(R.id.tag_training_jubako_answer_jubako_id, jubako.getJubakoId());
        }
    }

    // 例文WebViewの設定(テンプレートHTMLを使用)
    private void setupChoiceWebView(WebView webView, String word) {
        // The text goes through createChoiceHtml, which returns an empty string when the template
        // cannot be read.
        String html = createChoiceHtml(word);
        webView.loadDataWithBaseURL(ASSETS_URL_PREFIX, html, "text/html", "UTF-8", null);
        // The software layer is set only where setLayerType exists, on API 11 and up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }
        // Fully transparent ARGB, so the cell's background image shows through.
        webView.setBackgroundColor(0x00000000);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Long presses are swallowed and touches become a click on the parent cell, so the WebView
        // acts as a passive label.
        webView.setOnLongClickListener(new DisableLongClickListener());
        webView.setOnTouchListener(new DispatchParentClickListener());
    }
    
    /**
     * Returning true consumes every long press, so the WebView's own long-press handling never
     * starts.
     */
    private final static class DisableLongClickListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            // 何もさせない
            return true;
        }
        
    }
    // タッチ終了時に親ビューへクリックを伝える
    private final static class DispatchParentClickListener implements View.OnTouchListener {

		/**
		 * Consumes every event, so the WebView itself never scrolls or reacts. Only ACTION_UP
		 * triggers performClick on the parent, and nothing happens when the parent is not a
		 * ViewGroup.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				ViewParent parent = v.getParent();
				if (parent instanceof ViewGroup) {
					ViewGroup parentGroup = (ViewGroup)parent;
					parentGroup.performClick();
				}
			}
			return true;
		}
    	
    }

    private TrainingJubako[] filterExampleTrainingJubako(TrainingJubako[] trainings) {
        // 種別3(例文)のみ抽出
        List<TrainingJubako> examples = new ArrayList<TrainingJubako>();
        // Keeps example rows in their original order and returns an empty array when there are
        // none; setupChoiceViews applies the opposite test with the literal 3 instead of
        // TYPE_EXAMPLE.
        for (TrainingJubako training : trainings) {
            if (training.getType() == TrainingJubako.TYPE_EXAMPLE) {
                examples.add(training);
            }
        }
        return examples.toArray(new TrainingJubako[examples.size()]);
    }

    private View[][] getAllAnswerViews() {
        // Looked up again on every call; the result is 4 columns of 3 cells, indexed [x-1][y-1].
        View layoutTrainingJubakoAnswer1_1 = findViewById(R.id.layout_training_jubako_answer_1_1);
        View layoutTrainingJubakoAnswer1_2 = findViewById(R.id.layout_training_jubako_answer_1_2);
        View layoutTrainingJubakoAnswer1_3 = findViewById(R.id.layout_training_jubako_answer_1_3);
        View[] answer1 = new View[] {
            layoutTrainingJubakoAnswer1_1,
            layoutTrainingJubakoAnswer1_2,
            layoutTrainingJubakoAnswer1_3
        };

        View layoutTrainingJubakoAnswer2_1 = findViewById(R.id.layout_training_jubako_answer_2_1);
        View layoutTrainingJubakoAnswer2_2 = findViewById(R.id.layout_training_jubako_answer_2_2);
        View layoutTrainingJubakoAnswer2_3 = findViewById(R.id.layout_training_jubako_answer_2_3);
        View[] answer2 = new View[] {
            layoutTrainingJubakoAnswer2_1,
            layoutTrainingJubakoAnswer2_2,
            layoutTrainingJubakoAnswer2_3
        };

        View layoutTrainingJubakoAnswer3_1 = findViewById(R.id.layout_training_jubako_answer_3_1);
        View layoutTrainingJubakoAnswer3_2 = findViewById(R.id.layout_training_jubako_answer_3_2);
        View layoutTrainingJubakoAnswer3_3 = findViewById(R.id.layout_training_jubako_answer_3_3);
        View[] answer3 = new View[] {
            layoutTrainingJubakoAnswer3_1,
            layoutTrainingJubakoAnswer3_2,
            layoutTrainingJubakoAnswer3_3
        };

        View layoutTrainingJubakoAnswer4_1 = findViewById(R.id.layout_training_jubako_answer_4_1);
        View layoutTrainingJubakoAnswer4_2 = findViewById(R.id.layout_training_jubako_answer_4_2);
        View layoutTrainingJubakoAnswer4_3 = findViewById(R.id.layout_training_jubako_answer_4_3);
        View[] answer4 = new View[] {
            layoutTrainingJubakoAnswer4_1,
            layoutTrainingJubakoAnswer4_2,
            layoutTrainingJubakoAnswer4_3
        };

        return new View[][] {
            answer1,
            answer2,
            answer3,
            answer4
        };
    }

    private WebView[][] getAllAnswerExampleViews() {
        // Same 4-by-3 shape and indexing as getAllAnswerViews, so the same (x, y) picks the
        // matching example view.
        WebView textTrainingJubakoAnswerExample1_1 = (WebView)findViewById(R.id.text_training_jubako_answer_example_1_1);
        WebView textTrainingJubakoAnswerExample1_2 = (WebView)findViewById(R.id.text_training_jubako_answer_example_1_2);
        WebView textTrainingJubakoAnswerExample1_3 = (WebView)findViewById(R.id.text_training_jubako_answer_example_1_3);
        WebView[] answer1 = new WebView[] {textTrainingJubakoAnswerExample1_1,
                                                 textTrainingJubakoAnswerExample1_2,
                                                 textTrainingJubakoAnswerExample1_3};

        WebView textTrainingJubakoAnswerExample2_1 = (WebView)findViewById(R.id.text_training_jubako_answer_example_2_1);
        WebView textTrainingJubakoAnswerExample2_2 = (WebView)findViewById(R.id.text_training_jubako_answer_example_2_2);
        WebView textTrainingJubakoAnswerExample2_3 = (WebView)findViewById(R.id.text_training_jubako_answer_example_2_3);
        WebView[] answer2 = new WebView[] {textTrainingJubakoAnswerExample2_1,
                                                 textTrainingJubakoAnswerExample2_2,
                                                 textTrainingJubakoAnswerExample2_3};

        WebView textTrainingJubakoAnswerExample3_1 = (WebView)findViewById(R.id.text_training_jubako_answer_example_3_1);
        WebView textTrainingJubakoAnswerExample3_2 = (WebView)findViewById(R.id.text_training_jubako_answer_example_3_2);
        WebView textTrainingJubakoAnswerExample3_3 = (WebView)findViewById(R.id.text_training_jubako_answer_example_3_3);
        WebView[] answer3 = new WebView[] {textTrainingJubakoAnswerExample3_1,
                                                 textTrainingJubakoAnswerExample3_2,
                                                 textTrainingJubakoAnswerExample3_3};

        WebView textTrainingJubakoAnswerExample4_1 = (WebView)findViewById(R.id.text_training_jubako_answer_example_4_1);
        WebView textTrainingJubakoAnswerExample4_2 = (WebView)findViewById(R.id.text_training_jubako_answer_example_4_2);
        WebView textTrainingJubakoAnswerExample4_3 = (WebView)findViewById(R.id.text_training_jubako_answer_example_4_3);
        WebView[] answer4 = new WebView[] {textTrainingJubakoAnswerExample4_1,
                                                textTrainingJubakoAnswerExample4_2,
                                                textTrainingJubakoAnswerExample4_3};

        return new WebView[][] {answer1,
                                      answer2,
                                      answer3,
                                      answer4
                                  };
    }

    // Nexsus7の例文処理用
    private void setupChoiceWebViewNexus7(WebView webView, final String word) {
        // The width grows with the raw word length, markup included. More than 5 characters gives
        // length times 30, otherwise 90, and 18 is added, so 8 characters give 258 px and 3 give
        // 108 px.
        StringBuffer bf = new StringBuffer();
        int width;
        
        String fontSize = "20px";

        // 文字数に応じて幅を決定
        if (word.length() > 5) {
            width = word.length() * 30;
        } else {
            width = 90;
        }
        width = width + 18;
        bf.append("<div style=\"display:table-cell;height:auto;width:")
                .append(width).append("px;text-align:center;vertical-align:middle;\"><span style=\"font-size:")
                .append(fontSize).append(";color:#000000;\">");
        bf.append(word);
        bf.append("</span></div>");
        // コンテンツのロード
        webView.loadDataWithBaseURL(null, bf.toString(), "text/html", "UTF-8", null);
        // Called without the API-level check used in setupChoiceWebView.
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        webView.setBackgroundColor(0x00000000);
        webView.setVerticalScrollbarOverlay(true);
        webView.setHorizontalScrollbarOverlay(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setOnLongClickListener(new DisableLongClickListener());
        webView.setOnTouchListener(new DispatchParentClickListener());
        // 以降はWebViewのWidthの調整
        int length;
        // Removing ASCII digits and letters makes length minus tmp.length() equal to the number of
        // such characters in the word.
        String tmp = word;
        // 数値、小文字アルファベット、大文字アルファベットを除去
        tmp = tmp.replaceAll("[0-9]", "");
        tmp = tmp.replaceAll("[a-z]", "");
        tmp = tmp.replaceAll("[A-Z]", "");
        length = word.length();
        // Ruby is detected by a <rt> tag after index 0 and a closing </rt>, and the text between
        // the first <rt> and the last </rt> is measured. For <ruby>AB<rt>xyz</rt></ruby>, 27
        // characters, the ruby text xyz gives int(3 * 0.75) = 2, so length stays 27.
        if ((word.indexOf("<rt>") > 0) && (word.lastIndexOf("</rt>") > 0)) {
            String rubyStr = word.substring(word.indexOf("<rt>"), word.lastIndexOf("</rt>")).replace("<rt>","");
            int rubyLength = (int)(rubyStr.length() * RATIO_RUBY);
            int wordLength = word.length();
            if (rubyLength < wordLength) {
                length = wordLength;
            } else {
                length = rubyLength;
            }
        }

        // More than 4 characters with fewer than 2 ASCII alphanumerics gives 51 px per character,
        // otherwise 39 px; so 6 characters give 306 or 234 px, and 3 characters give 117 px.
        if ( length > 4 ) {
            if ( (length - tmp.length()) < 2) {
                choiceViewWidthChange(webView, length * 17 * 3);

            } else {
                choiceViewWidthChange(webView,  length * 13 * 3);

            }

        } else {
            choiceViewWidthChange(webView, length * 13 * 3);
        }


    }

    private void choiceViewWidthChange(WebView view, int width) {
        // Writes the pixel width into the view's current LayoutParams object rather than passing
        // new params to setLayoutParams.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        view.refreshDrawableState();
    }


    private void setupChoiceViews(TrainingJubako[] trainings) throws IOException {
    	
        // Choices are the group's rows other than type 3, in row order. The i-th one fills the
        // i-th of the nine choice and placeholder views, so a group can hold at most nine.
        List<Integer> choiceIndexes = new ArrayList<Integer>();
        for (int i = 0; i < trainings.length; i++) {
            // 例文(種別3)以外を選択肢とする
            if (3 != trainings[i].getType()) {
                choiceIndexes.add(i);
            }
        }
        // 選択肢ビュー(WebView)を一旦不可視に
        invisibleAllChoiceViews();
        // 中身をセット
        ChoiceTextView[] choiceViews = getAllChoiceViews();
        WebView[] choicePlaceholderViews = getAllChoicePlaceholderViews();
        for (int i = 0; i < choiceIndexes.size(); i++) {
            int index = choiceIndexes.get(i);
            TrainingJubako choice = trainings[index];
            ChoiceTextView choiceView = choiceViews[i];
            // The choice id is the row's jubako id; a drop copies it onto the answer cell, and
            // judgeAnswer compares those ids.
            choiceView.setChoiceId(choice.getJubakoId());
            choiceView.setVisibility(View.VISIBLE);
            
                        // 選択肢をセット
                        StringBuffer bf = new StringBuffer();
                        // Nexsus7判定
                        int width;
                        String height;
                        String fontSize;
                        boolean isNexus7 = this.getResources().getBoolean(R.bool.is_nexus7);
                        // Flag branch: a 180 px base, or 48 px per character of getWordSize() when
                        // it has more than 5 characters, plus 36; so 7 characters give 372 px.
                        if (isNexus7) {
                            int wordCount = 3;
                            width = wordCount * 60;
                            height = "50px";
                            fontSize = "24px";

                            // 文字数に応じて幅を決定
                            if (choice.getWordSize().length() > 5) {
                                width = choice.getWordSize().length() * 48;
                            } else {
                                width = wordCount * 60;
                            }
                            width = width + 36;
                        } else {
                            // Galaxyの場合
                            width = (int)(30.0f * density);
                            height = "25px";
                            fontSize = "12px";
                            // 文字数に応じて幅を決定
                            if (choice.getWordSize().length() > 5) {
                                width = (int)(choice.getWordSize().length() * (8.0f * density));
                            }
                            width = (int)(width + (6.0f*density));
                        }
                        bf.append("<div style=\"display:table-cell;height:").append(height).append(";width:")
                                .append(width).append("px;text-align:center;vertical-align:middle;\"><span style=\"font-size:")
                                .append(fontSize).append(";color:#000000;\">");

                        bf.append(choice.getWord());
                        bf.append("</span></div>");
                        // 中央処理用TextViewにセットするコンテンツ
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            String html = createChoiceHtml(choice.getWord());
                            String ASSETS_URL_PREFIX = "file:///android_asset/";
                            choiceView.loadDataWithBaseURL(ASSETS_URL_PREFIX , html, "text/html", "UTF-8", null);
                            choiceView.setBackgroundColor(0x00000000);
                            choiceView.setVerticalScrollbarOverlay(true);
                            choiceView.setVerticalScrollBarEnabled(false);
                            choiceView.setHorizontalScrollbarOverlay(true);
                            choiceView.setHorizontalScrollBarEnabled(false);
                        } else {
                            choiceView.loadDataWithBaseURL(null, bf.toString(), "text/html", "UTF-8", null);
                            choiceView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
                            choiceView.setBackgroundColor(0x00000000);
                            choiceView.setVerticalScrollbarOverlay(true);
                            choiceView.setVerticalScrollBarEnabled(false);
                            choiceView.setHorizontalScrollbarOverlay(true);
                            choiceView.setHorizontalScrollBarEnabled(false);
                        }

                        // Place Holderの選択肢セット
                        WebView choicePlaceholderView = choicePlaceholderViews[i];
                        choicePlaceholderView.loadDataWithBaseURL(null, bf.toString(), "text/html", "UTF-8", null);
                        choicePlaceholderView.setBackgroundColor(0x00000000);
                        choicePlaceholderView.setVerticalScrollbarOverlay(true);
                        choicePlaceholderView.setVerticalScrollBarEnabled(false);
                        
                        // 以降はchoiceViewのWidthの調整
                        int length;
                        // tmp comes from getWord() but length comes from getWordSize(), so the
                        // difference counts ASCII alphanumerics only when both return the same
                        // text.
                        String tmp = choice.getWord();
                        // 数値、小文字アルファベット、大文字アルファベットを除去
                        tmp = tmp.replaceAll("[0-9]", "");
                        tmp = tmp.replaceAll("[a-z]", "");
                        tmp = tmp.replaceAll("[A-Z]", "");
                        length = choice.getWordSize().length();
                        // Same ruby measure as for the example views: the scaled ruby length
                        // replaces the size only when it is larger.
                        if ((choice.getWord().indexOf("<rt>") > 0) && (choice.getWord().lastIndexOf("</rt>") > 0)) {
                            String rubyStr = choice.getWord().substring(choice.getWord().indexOf("<rt>"), choice.getWord().lastIndexOf("</rt>")).replace("<rt>","");
                            int rubyLength = (int)(rubyStr.length() * RATIO_RUBY);
                            int wordLength = choice.getWordSize().length();
                            if (rubyLength < wordLength) {
                                length = wordLength;
                            } else {
                                length = rubyLength;
                            }
                        }

                        if (isNexus7) {
                        if ( length > 4 ) {
                            if ( (length - tmp.length()) < 2) {
                                // Flag branch: more than 4 characters with fewer than 2 ASCII
                                // alphanumerics gives 51 px per character, else 39 px.
                                choiceViewWidthChange(choiceView, new Float(17.0f * 3).intValue() * length);
                                choiceViewWidthChange(choicePlaceholderView, new Float(17.0f * 3).intValue() * length);

                            } else {
                                choiceViewWidthChange(choiceView,  new Float(13.0f * 3).intValue() * length);
                                choiceViewWidthChange(choicePlaceholderView,  new Float(13.0f * 3).intValue() * length);

                            }

                        } else {
                            //（×）画像の場合
        					if (trainings[index].getWord().equals(
        							"\uff08\u00d7\uff09")) {

        							// The escaped marker word gets a fixed 126 px whatever its
        							// length.
        							choiceViewWidthChange(choiceView,
        									new Float(42.0f * 3).intValue());
        							choiceViewWidthChange(
        									choicePlaceholderView,
        									new Float(42.0f * 3).intValue());
        					} else {

                            // With no ASCII alphanumerics the width is 48 px per character plus 80
                            // divided by length in integer arithmetic, so 3 characters give 144 +
                            // 26 = 170 px. The zero check avoids a division by zero and leaves the
                            // width unchanged.
                            if ((length - tmp.length()) < 1) {
                                if (length != 0) {
                                    choiceViewWidthChange(choiceView,
                                    new Float(16.0f * 3).intValue() * length + 80
                                    / length);
                                    choiceViewWidthChange(choicePlaceholderView,
                                    new Float(16.0f * 3).intValue() * length + 80
                                    / length);
                                }

                            } else {
                                // Words of up to 4 characters that contain ASCII alphanumerics get
                                // 39 px per character.
                                choiceViewWidthChange(choiceView, new Float(13.0f * 3).intValue() * length);
                                choiceViewWidthChange(choicePlaceholderView, new Float(13.0f * 3).intValue() * length);

                            }
                        }

                        }
                        
            } else {

                // Without the flag the same rules use density-scaled units truncated to int: past
                // 4 characters, density 2 gives 34 px or 24 px per character.
                if (length > 4) {
                    if ((length - tmp.length()) < 2) {
                        choiceViewWidthChange(choiceView, (int)(17.0f * density) * length);
                        choiceViewWidthChange(choicePlaceholderView, (int)(17.0f * density) * length);

                    } else {
                        choiceViewWidthChange(choiceView, (int)(12.0f * density) * length);
                        choiceViewWidthChange(choicePlaceholderView, (int)(12.0f * density) * length);

                    }

                } else {
                    //（×）画像の場合
                	if (trainings[index].getWord().equals("\uff08\u00d7\uff09")) {
                        // The marker word gets 42 dp, which is 84 px at density 2.
                        choiceViewWidthChange(choiceView, (int)(42.0f * density));
                        choiceViewWidthChange(choicePlaceholderView, (int)(42.0f * density));
                	} else {
                    // Up to 4 characters with no ASCII alphanumerics gives 16 dp per character
                    // plus 80 / length, so 2 characters at density 2 give 64 + 40 = 104 px; zero
                    // length leaves the width alone.
                    if ((length - tmp.length()) < 1) {
                        if (length != 0) {
                            choiceViewWidthChange(choiceView,
                                    (int)(16.0f * density) * length
                                            + 80 / length);
                            choiceViewWidthChange(choicePlaceholderView,
                                    (int)(16.0f * density) * length
                                            + 80 / length);
                        }

                    } else {
                        // Otherwise 12 dp per character; for example, 3 characters at density 1.5
                        // give 18 * 3 = 54 px.
                        choiceViewWidthChange(choiceView, (int)(12.0f * density) * length);
                        choiceViewWidthChange(choicePlaceholderView, (int)(12.0f * density) * length);

                    }
                	}
                }
            }

        }
    }
    
    private String createChoiceHtml(String choiceString) {
        // Stays empty unless the whole template is read, so a read failure gives an empty page
        // rather than a partial one.
        String result = "";
        
        BufferedReader br = null;
        try {
            InputStream is = this.getAssets().open("choice_template.html");
            br = new BufferedReader(new InputStreamReader(is, Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                // Only a line that is exactly __CHOICE_TEXT__, with no surrounding spaces, is
                // replaced. Line breaks are lost, because readLine strips them and none are added
                // back.
                if (line.equals("__CHOICE_TEXT__")) {
                    sb.append(choiceString);
                } else {
                    sb.append(line);
                }
            }
            result = sb.toString();
        } catch (IOException e) {
            LogUtil.e("failed read template file.", e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    LogUtil.e("failed close template file.", e);
                }
            }
        }
        
        return result;
    }

    private WebView[] getAllChoicePlaceholderViews() {
        // Index i here pairs with index i of getAllChoiceViews, and setupChoiceViews relies on
        // that order.
        WebView textChoicePlaceholder1 = (WebView)findViewById(R.id.text_choice_placeholder_1);
        WebView textChoicePlaceholder2 = (WebView)findViewById(R.id.text_choice_placeholder_2);
        WebView textChoicePlaceholder3 = (WebView)findViewById(R.id.text_choice_placeholder_3);
        WebView textChoicePlaceholder4 = (WebView)findViewById(R.id.text_choice_placeholder_4);
        WebView textChoicePlaceholder5 = (WebView)findViewById(R.id.text_choice_placeholder_5);
        WebView textChoicePlaceholder6 = (WebView)findViewById(R.id.text_choice_placeholder_6);
        WebView textChoicePlaceholder7 = (WebView)findViewById(R.id.text_choice_placeholder_7);
        WebView textChoicePlaceholder8 = (WebView)findViewById(R.id.text_choice_placeholder_8);
        WebView textChoicePlaceholder9 = (WebView)findViewById(R.id.text_choice_placeholder_9);
        return new WebView[] {textChoicePlaceholder1,
                                    textChoicePlaceholder2,
                                    textChoicePlaceholder3,
                                    textChoicePlaceholder4,
                                    textChoicePlaceholder5,
                                    textChoicePlaceholder6,
                                    textChoicePlaceholder7,
                                    textChoicePlaceholder8,
                                    textChoicePlaceholder9
                                   };
    }

    private void invisibleAllChoiceViews() {
        // Hides all nine choices and leaves their loaded contents in place.
        ChoiceTextView[] allChoiceViews = getAllChoiceViews();
        for (ChoiceTextView view : allChoiceViews) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    private ChoiceTextView[]  getAllChoiceViews() {
        // Nine slots, which is the upper limit on choices per group.
        ChoiceTextView textChoice1 = (ChoiceTextView)findViewById(R.id.text_choice_1);
        ChoiceTextView textChoice2 = (ChoiceTextView)findViewById(R.id.text_choice_2);
        ChoiceTextView textChoice3 = (ChoiceTextView)findViewById(R.id.text_choice_3);
        ChoiceTextView textChoice4 = (ChoiceTextView)findViewById(R.id.text_choice_4);
        ChoiceTextView textChoice5 = (ChoiceTextView)findViewById(R.id.text_choice_5);
        ChoiceTextView textChoice6 = (ChoiceTextView)findViewById(R.id.text_choice_6);
        ChoiceTextView textChoice7 = (ChoiceTextView)findViewById(R.id.text_choice_7);
        ChoiceTextView textChoice8 = (ChoiceTextView)findViewById(R.id.text_choice_8);
        ChoiceTextView textChoice9 = (ChoiceTextView)findViewById(R.id.text_choice_9);
        return new ChoiceTextView[] {textChoice1,
                                           textChoice2,
                                           textChoice3,
                                           textChoice4,
                                           textChoice5,
                                           textChoice6,
                                           textChoice7,
                                           textChoice8,
                                           textChoice9
                                          };
    }

    private void cancelChoice(ChoiceTextView choice) {
        // Clears every cell that holds this choice's id, so once onDropAnswer places the choice
        // again it occupies at most one cell. equals matches only when the tag and the id have the
        // same boxed type.
        for (View[] answerViews : getAllAnswerViews()) {
            for (View answerView : answerViews) {
                Object answeredChoiceId = answerView.getTag(R.id.tag_training_jubako_answer_jubako_id);
                if (answeredChoiceId != null && answeredChoiceId.equals(choice.getChoiceId())) {
                    // 選択肢を答えから削除
                    answerView.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
                }
            }
        }
    }

    /**
     * Overwrites whatever id the cell held; the choice that held it before is not moved here.
     */
    private void selectChoice(ChoiceTextView choice, View answer) {
        // 選択肢を答えにセット
        answer.setTag(R.id.tag_training_jubako_answer_jubako_id, choice.getChoiceId());
    }

    private void resetChoiceAndAnswerState() {
        // 選択肢ビューの位置をリセット
        for (ChoiceTextView choiceView : getAllChoiceViews()) {
            choiceView.cancelAnswer();
        }

        // すべての答えを未選択にする
        for (View[] answerViews : getAllAnswerViews()) {
            // Clears every tag, example cells included. The example setup below must run after
            // this to put their ids back, or judgeAnswer would miss them.
            for (View view : answerViews) {
                view.setTag(R.id.tag_training_jubako_answer_jubako_id, null);
            }
        }

        // 答えビュー(例文)をセット
        setupAllAnswerExampleViews(getCurrentTrainingJubako());

        // 先頭ページを表示
        firstView();
    }

    private TrainingJubako[] getCurrentTrainingJubako() {
        return lessonTrainings[currentTrainingIndex];
    }

    private void judgeAnswer() {
        // Keys are [x, y] lists taken from the tags set in onCreate, and values are the jubako id
        // on the cell; Arrays.asList lists compare by element, so two keys with the same
        // coordinates are equal.
        Map<List<Integer>, Integer> answer = new HashMap<List<Integer>, Integer>();
        for (View[] answerViews : getAllAnswerViews()) {
            for (View answerView : answerViews) {
                Object answeredJubakoId = answerView.getTag(R.id.tag_training_jubako_answer_jubako_id);
                if (answeredJubakoId != null) {
                    // These casts require the x/y tags and the placed ids to be Integers.
                    Integer x = (Integer)answerView.getTag(R.id.tag_training_jubako_answer_x);
                    Integer y = (Integer)answerView.getTag(R.id.tag_training_jubako_answer_y);
                    answer.put(Arrays.asList(x, y), (Integer)answeredJubakoId);
                }
            }
        }

        boolean isCorrect = false;
        // The model is asked only when the number of filled cells equals its expected count; with
        // 4 cells filled out of 5 expected, the answer is wrong without a call to judge.
        if (model.getAnswerCount(getCurrentTrainingJubako()[0].getTrainingId()) == answer.size()) {
            isCorrect = model.judge(getCurrentTrainingJubako()[0].getTrainingId(), answer);
        }
        
		//画像、文字移動・選択不可制御イベント送信
		Intent intent = new Intent("move_control");
		// Sent locally through LocalBroadcastManager before either result is shown, whatever the
		// verdict.
		intent.putExtra("isMove", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        
        if (isCorrect) {
            // 正解の表示
            innerCorrect();
        } else {
            // 不正解の表示
            innerNotCorrect();
        }
        // The verdict is stored after the result display has been triggered.
        storeTrainingMemorization(isCorrect);
    }

    @Override 
    public void onClickJudge(View v) {
        // A judge tap is ignored while the answer dialog is showing.
        if (!isShowingAnswerDialog()) {
            judgeAnswer();
        }
    }

    @Override 
    public void onClickUndo(View v) {
        // Resets first, then closes the dialog if it is open.
        resetChoiceAndAnswerState();
        if (isShowingAnswerDialog()) {
            this.dismissDialog(DIALOG_ID_TRAINING_ANSWER);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_pattern_jubako;
    }

    @Override
    public void onClickBack(View v) {
        // RESULT_CANCELED is set on every path. Which static result field is written depends on
        // the category id: -1 selects TrainingList1Activity, and any other value selects
        // QuestionSelectionListActivity.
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

    protected int getCurrentTrainingId() {
        // Also indexes the current group with currentTrainingIndex; since that index is only set
        // to 0, this returns the first row's training id.
        return getCurrentTrainingJubako()[currentTrainingIndex].getTrainingId();
    }


	@Override
    protected void onResume() {
		super.onResume();
        // 鉛筆のイメージ画像テキスト
        ImageView subtitleImageView = (ImageView) findViewById(R.id.image_pencil);
        TextView subtitleTextView = (TextView) findViewById(R.id.pencil_text);
        // Reapplied on every resume, so a changed language selection shows on returning to the
        // screen. Japanese uses the title image; other languages use the localized text with a
        // drag icon.
        if (isSelectedJapanese()) {
            subtitleImageView.setImageResource(R.drawable.img_training_utiyoso_title);
            subtitleImageView.setVisibility(View.VISIBLE);
            subtitleTextView.setText("");
            subtitleTextView.setVisibility(View.GONE);
        } else { 
            subtitleImageView.setVisibility(View.GONE);
            subtitleTextView.setText(getLocalizedResourceString("86"));
            subtitleTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_training_sutitle_drag_icon, 0, 0, 0);
            subtitleTextView.setVisibility(View.VISIBLE);
        }
        
        // 問題文背景
        LinearLayout questionView = (LinearLayout)findViewById(R.id.layout_training_question_bg);
        questionView.setBackgroundResource(R.drawable.img_mondai_waku);
        // 答えテキスト
        RelativeLayout answerView = (RelativeLayout)findViewById(R.id.layout_training_tense_answer);
        TextView wordText = (TextView)findViewById(R.id.word_text);
        // The same language switch applies to the answer area background and its caption.
        if (isSelectedJapanese()) {
            answerView.setBackgroundResource(R.drawable.answer);
            wordText.setText("");
            wordText.setVisibility(View.GONE);
        } else {
            answerView.setBackgroundResource(R.drawable.answer_e);
            wordText.setText(getLocalizedResourceString("87"));
            wordText.setVisibility(View.VISIBLE);
        }

    }

    private ImageView getImageDataOver(View normal) {
        ImageView over = null;

        // Maps each normal background id to the over view at the same flattened index; an
        // unrecognised id returns null.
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
            break;
        }

        // マッチしない場合は、処理しない
        if (over == null) {
            over = null;
        }
        return over;
    }


    /**
     * 答えの接地による正誤判定後実行処理
     */
    @Override
    public void reset(boolean resetFlag) {
        // true starts the group over with all placements cleared; false hands over to revert()
        // from the superclass.
        if (resetFlag) {
            resetChoiceAndAnswerState();
        } else {
            revert();
        }
    }

    /**
     * Activity終了時のBindDrawable解放処理
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the question-audio player before the views are torn down.
        if (playerLocal != null) {
            playerLocal.release();
            playerLocal = null;
        }

        // 答えビュー(WebView例文セットのビュー = ImageViewと同時に利用される)
        WebView[][] exampleViewGrid = getAllAnswerExampleViews();
        // 4 is the number of grid columns that getAllAnswerExampleViews returns.
        for (int i = 0; i < 4; i++) {
            WebView[] wv = exampleViewGrid[i];
            for (WebView webView : wv) {
                webView.setBackgroundDrawable(null);
                webView.destroy();
            }
        }
        exampleViewGrid = null;
        WebView[][] views = (WebView[][])exampleViewGrid;
        // 選択肢ビュー
        WebView[] placeholderViews = getAllChoicePlaceholderViews();
        for (WebView webView : placeholderViews) {
            webView.setBackgroundDrawable(null);
            webView.destroy();
        }
        ChoiceTextView[] choiceViews = getAllChoiceViews();
        // Each choice gets ChoiceTextView.onDestroy before its background is cleared and the
        // WebView is destroyed.
        for (ChoiceTextView textView : choiceViews) {
            textView.onDestroy();
            textView.setBackgroundDrawable(null);
            textView.destroy();
        }

        // Clears the bitmaps of all 24 normal and over views one by one.
        ImageView answer1_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_1_1);
        answer1_1.setImageBitmap(null);
        ImageView answer1_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_1_2);
        answer1_2.setImageBitmap(null);
        ImageView answer1_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_1_3);
        answer1_3.setImageBitmap(null);
        ImageView answer1_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_1_1o);
        answer1_1o.setImageBitmap(null);
        ImageView answer1_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_1_2o);
        answer1_2o.setImageBitmap(null);
        ImageView answer1_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_1_3o);
        answer1_3o.setImageBitmap(null);
        ImageView answer2_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_2_1);
        answer2_1.setImageBitmap(null);
        ImageView answer2_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_2_2);
        answer2_2.setImageBitmap(null);
        ImageView answer2_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_2_3);
        answer2_3.setImageBitmap(null);
        ImageView answer2_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_2_1o);
        answer2_1o.setImageBitmap(null);
        ImageView answer2_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_2_2o);
        answer2_2o.setImageBitmap(null);
        ImageView answer2_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_2_3o);
        answer2_3o.setImageBitmap(null);
        ImageView answer3_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_3_1);
        answer3_1.setImageBitmap(null);
        ImageView answer3_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_3_2);
        answer3_2.setImageBitmap(null);
        ImageView answer3_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_3_3);
        answer3_3.setImageBitmap(null);
        ImageView answer3_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_3_1o);
        answer3_1o.setImageBitmap(null);
        ImageView answer3_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_3_2o);
        answer3_2o.setImageBitmap(null);
        ImageView answer3_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_3_3o);
        answer3_3o.setImageBitmap(null);
        ImageView answer4_1 = (ImageView)findViewById(R.id.image_training_jubako_answer_4_1);
        answer4_1.setImageBitmap(null);
        ImageView answer4_2 = (ImageView)findViewById(R.id.image_training_jubako_answer_4_2);
        answer4_2.setImageBitmap(null);
        ImageView answer4_3 = (ImageView)findViewById(R.id.image_training_jubako_answer_4_3);
        answer4_3.setImageBitmap(null);
        ImageView answer4_1o = (ImageView)findViewById(R.id.image_training_jubako_answer_4_1o);
        answer4_1o.setImageBitmap(null);
        ImageView answer4_2o = (ImageView)findViewById(R.id.image_training_jubako_answer_4_2o);
        answer4_2o.setImageBitmap(null);
        ImageView answer4_3o = (ImageView)findViewById(R.id.image_training_jubako_answer_4_3o);
        answer4_3o.setImageBitmap(null);
        
        // Drops the cached bitmaps and the grid data held by the activity.
        tenseBitmaps.clear();
        lessonTrainings = null;
        model= null;
        if (choiceViewInitialLayoutParams != null) {
            choiceViewInitialLayoutParams.clear();
        }
        choiceViewInitialLayoutParams = null;
        mAnswerBackgrounds = null;
        mAnswerBackgroundsOver = null;
        // Only requests a collection; the runtime decides whether to run one.
        System.gc();
    }

     /**
      * Starts the playerLocal field rather than the mp argument; they are the same object unless a
      * newer playSound call has replaced the field.
      */
     protected class SetLocalPreparedListener implements MediaPlayer.OnPreparedListener {

      @Override
      public void onPrepared(MediaPlayer mp) {
           playerLocal.start();
      }
     }
     /**
      * After each playback the play control is hidden and re-enabled, and the replay button is
      * shown and enabled. This is how replay first appears, and how it recovers after a replay tap
      * disabled it.
      */
     private final class SoundCompletionLocalListener implements MediaPlayer.OnCompletionListener {
          @Override
          public void onCompletion(MediaPlayer mp) {
              LinearLayout playLinearLayout =   (LinearLayout)findViewById(R.id.playLinearLayout);
              playLinearLayout.setVisibility(View.GONE);
              ImageButtonPlus playImageView = (ImageButtonPlus)findViewById(R.id.playImageView);
              playImageView.setEnabled(true);
              ImageButtonPlus replayImageView = (ImageButtonPlus)findViewById(R.id.replayImageView);
              replayImageView.setVisibility(View.VISIBLE);
              replayImageView.setEnabled(true);
          }
     }
     /**
      * One instance exists per choice view, so HitAnswer is tracked per choice. cancelChoice and
      * selectChoice go through the weak reference, while the hover methods, being in a non-static
      * inner class, read tenseBitmaps and the background arrays of the enclosing activity
      * directly.
      */
     private final class UpdateAnswerStateListener implements ChoiceTextView.OnChoiceDropListener{
		/**
		 * The cell currently showing its hover image for this choice, or null when none is.
		 */
		private View HitAnswer = null;
          private WeakReference<PatternJubakoActivity>  outerActivity;
          public UpdateAnswerStateListener(PatternJubakoActivity outerActivity) {
              this.outerActivity = new WeakReference<PatternJubakoActivity>(outerActivity);
          }
          @Override
          public void onDropInitialLocation(ChoiceTextView choice) {
              // A choice dropped back where it started is removed from any cell, and the hover
              // image is reverted.
              PatternJubakoActivity activity = outerActivity.get();
              if (activity != null) {
                  activity.cancelChoice(choice);
                  onHitCancelAnswer();
              }
          }
          @Override
          public void onDropAnswer(ChoiceTextView choice, View answer) {
              // cancelChoice runs before selectChoice, so moving a choice from one cell to another
              // leaves only the new cell tagged.
              PatternJubakoActivity activity = outerActivity.get();
              if (activity != null) {
                  activity.cancelChoice(choice);
                  activity.selectChoice(choice, answer);
                  onHitCancelAnswer();
              }
          }
          

          @Override
          public void onHitAnswer(ChoiceTextView choice, View answer) {
        	  ImageView [] hit;
        	  // Moving to a different cell first restores the old cell's normal bitmap. Dragging
        	  // from (1,1) to (2,2) resets 1_1, and then 2_2's normal view shows the cached over
        	  // bitmap.
        	  if(HitAnswer != null && HitAnswer.getId() != answer.getId()){
        		  hit = getImageData(HitAnswer);
        		  if(hit!=null){
        			  hit[0].setImageBitmap(tenseBitmaps.get(hit[0].getId()));
        			  HitAnswer = null;
        		  }
        	  }
        	  // If no over bitmap was cached for the cell, the lookup gives null and the cell
        	  // shows nothing while hovered.
        	  hit = getImageData(answer);
        	  if(hit!=null){
        		  // オーバー時の画像に差し替え
        		  hit[0].setImageBitmap(tenseBitmaps.get(hit[1].getId()));
        		  HitAnswer = answer;
        	  }
          }
          @Override
          public void onHitCancelAnswer() {
        	  ImageView [] hit;
        	  // Restores the normal bitmap of the last hovered cell, if there is one, and forgets
        	  // that cell.
        	  if(HitAnswer != null){
        		  hit = getImageData(HitAnswer);
        		  if(hit!=null){
        			  hit[0].setImageBitmap(tenseBitmaps.get(hit[0].getId()));
        			  HitAnswer = null;
        		  }
        	  }
          }
          
          /**
           * 
           * @param answer
           * @return 通常コンテンツ、オーバーレイコンテンツ
           */
		private ImageView [] getImageData(View answer) {
			// Returns {normal, over}. Only the normal view is ever drawn into; the over view
			// serves as the key into tenseBitmaps.
			ImageView normal = null;
			ImageView over = null;
			// Layout cell (x,y) maps to index (x-1)*3+(y-1) in mAnswerBackgrounds and
			// mAnswerBackgroundsOver. An unknown id returns null, and callers skip null.
			switch (answer.getId()) {
			case R.id.layout_training_jubako_answer_1_1: 
			    normal = mAnswerBackgrounds[0];
			    over = mAnswerBackgroundsOver[0];
			    break;
			case R.id.layout_training_jubako_answer_1_2: 
			    normal = mAnswerBackgrounds[1];
			    over = mAnswerBackgroundsOver[1];
			    break;
			case R.id.layout_training_jubako_answer_1_3: 
			    normal = mAnswerBackgrounds[2];
			    over = mAnswerBackgroundsOver[2];
			    break;
			case R.id.layout_training_jubako_answer_2_1: 
			    normal = mAnswerBackgrounds[3];
			    over = mAnswerBackgroundsOver[3];
			    break;
			case R.id.layout_training_jubako_answer_3_1: 
			    normal = mAnswerBackgrounds[6];
			    over = mAnswerBackgroundsOver[6];
			    break;
			case R.id.layout_training_jubako_answer_2_2: 
			    normal = mAnswerBackgrounds[4];
			    over = mAnswerBackgroundsOver[4];
			    break;
			case R.id.layout_training_jubako_answer_3_2: 
			    normal = mAnswerBackgrounds[7];
			    over = mAnswerBackgroundsOver[7];
			    break;
			case R.id.layout_training_jubako_answer_2_3: 
			    normal = mAnswerBackgrounds[5];
			    over = mAnswerBackgroundsOver[5];
			    break;
			case R.id.layout_training_jubako_answer_3_3: 
			    normal = mAnswerBackgrounds[8];
			    over = mAnswerBackgroundsOver[8];
			    break;
			case R.id.layout_training_jubako_answer_4_1: 
			    normal = mAnswerBackgrounds[9];
			    over = mAnswerBackgroundsOver[9];
			    break;
			case R.id.layout_training_jubako_answer_4_2: 
			    normal = mAnswerBackgrounds[10];
			    over = mAnswerBackgroundsOver[10];
			    break;
			case R.id.layout_training_jubako_answer_4_3: 
			    normal = mAnswerBackgrounds[11];
			    over = mAnswerBackgroundsOver[11];
			    break;
			}

			 // マッチしない場合は、処理しない
	       if (over == null) {
	           return null;
	       }

	       return new ImageView[] { normal, over };
		}
     }

}
