/*
 * Base screen for the grammar pattern drills. Subclasses supply the layout and the judge and undo
 * handling. This class moves between entries of TrainingList1Activity.mList through the static
 * index sTrainingCurrent, records each answer in memorization storage, and shows the correct or
 * incorrect result panels with sound effects. Footer buttons are coordinated through local
 * broadcasts: PLAY_SOUND and MOVE_CONTROL intents are sent by the player listeners, firstView and
 * revert, and are handled by receivers that initialize registers and onDestroy unregisters.
 * Subclasses must call initialize after onCreate has set the content view, because it looks up the
 * footer views.
 */
package com.garrebex.vlj_g_b1.training;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.GrammarSelectionActivity;
import com.garrebex.vlj_g_b1.QuestionSelectionListActivity;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.TrainingList1Activity;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.training.database.TrainingDatabaseHelper;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Locale;

public abstract class BasePatternActivity extends BaseActivity 
		implements TrainingAnswerDialogListener {
	
	/**
	 * ID of the managed answer dialog handled by onCreateDialog and onPrepareDialog; the key below
	 * carries the correct or incorrect flag in the dialog arguments bundle.
	 */
	protected static final int DIALOG_ID_TRAINING_ANSWER = 10000;
	protected static final String DIALOG_KEY_IS_CORRECT = "isCorrect";

	/**
	 * Name of the shared preferences file; storeTrainingMemorization opens the same file through
	 * the literal "grammer".
	 */
	public static final String PREF_KEY = "grammer";
	public static final String KEY_LANGUAGE = "language";
	/** 現在の演習位置(0ベース) */
	public static int sTrainingCurrent = 0;
	
	/** 再生の制御の為のKEY */
	public static final String PLAY_SOUND = "play_sound";
	/** フッター移動の為のKEY */
	public static final String MOVE_CONTROL = "move_control";
	/** コントロールページテキストビューの為のKEY */
	public static final String CONTROL_PAGER = "control_pager";

	/** 現在の演習が移動中化どうかを見るboolean */
	boolean isMove = false;

	/**
	 * Current voice player, shared by innerCorrect, innerNotCorrect, the listener classes,
	 * firstView and onDestroy; each of those that tear it down also sets it to null so later null
	 * checks skip it.
	 */
	protected MediaPlayer player = null;

	/**
	 * Wave images animated during voice playback; their animations are cleared on completion, on
	 * cancel and in onDestroy.
	 */
	protected View wave1 = null;
	protected View wave2 = null;
	/**
	 * Pool for the short effect sounds; it is released and recreated on each judgement.
	 */
	protected SoundPool soundPool = null;

	/** 判定時の答え音声ファイル名 */
	protected String mAnswerImageVoice = null;
	/**
	 * Alternate voice file that initialize derives by swapping the "a.mp3" and "i.mp3" endings; it
	 * is null when the main name has neither ending.
	 */
	protected String mAnswerImageVoice2 = null;
	/** 答え画像ファイル名*/
	protected String mAnswerImageFile = null;
	
	/**
	 * Public judging flag; revert sets it back to false.
	 */
	public boolean mJudging = false;
	
	/**
	 * Category the drill was opened from; -1 means none, and onClickMenu branches on that value
	 * while moveTraining forwards it as the "category_id" extra.
	 */
	protected long mCategoryId = -1;
	
	/**
	 * Reloaded from the preferences file on every use instead of being cached once.
	 */
	private SharedPreferences pref;

	/**
	 * Handles MOVE_CONTROL by enabling or disabling the judge button from the "isMove" extra; a
	 * missing extra counts as true.
	 */
	private BroadcastReceiver mMoveControlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ImageButtonPlus judgeImage = (ImageButtonPlus) findViewById(R.id.button_footer_judge);
			judgeImage.setEnabled(intent.getBooleanExtra("isMove", true));
		}
	};
	
	/**
	 * Handles PLAY_SOUND. While a sound plays, next, prev and undo are disabled. When playback
	 * ends, next and prev go back to the states saved in initialize, so a button disabled at
	 * either end of the list stays disabled.
	 */
	private BroadcastReceiver mPlaySoundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isPlaySound = intent.getBooleanExtra("isPlaySound", false);

			ImageView nextImage = (ImageView) findViewById(R.id.button_footer_next);
			ImageView undoImage = (ImageView) findViewById(R.id.button_footer_undo);
			ImageView judgeImage = (ImageView) findViewById(R.id.button_footer_judge);
			ImageView prevImage = (ImageView) findViewById(R.id.button_footer_prev);
			
			View resultFrameLayout = findViewById(R.id.resultFrameLayout);

			if (isPlaySound) {
				nextImage.setEnabled(false);
				prevImage.setEnabled(false);
			} else {
				nextImage.setEnabled(saveNextImageStatus);
				prevImage.setEnabled(savePrevImageStatus);
			}
			undoImage.setEnabled(!isPlaySound);
			// The judge button stays disabled while the correct-result panel is visible, whether
			// or not a sound is playing, so the same answer cannot be judged twice.
			if (resultFrameLayout.getVisibility() == View.VISIBLE) {
				judgeImage.setEnabled(false);
			} else {
				judgeImage.setEnabled(!isPlaySound);
			}
			LogUtil.v("isPlaySound : " + isPlaySound);
		}
	};

	/** フッターの次ボタンの状態を保存する変数 */
	protected boolean saveNextImageStatus;
	/** フッターの前ボタンの状態を保存する変数 */
	protected boolean savePrevImageStatus;

	/**
	 * Sets the clickability of the four footer buttons from the "isStop" extra; a missing extra
	 * counts as stopped, which makes them unclickable.
	 */
	private BroadcastReceiver mStopReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isStop = intent.getBooleanExtra("isStop", true);

			ImageView nextImage = (ImageView) findViewById(R.id.button_footer_next);
			ImageView undoImage = (ImageView) findViewById(R.id.button_footer_undo);
			ImageView judgeImage = (ImageView) findViewById(R.id.button_footer_judge);
			ImageView prevImage = (ImageView) findViewById(R.id.button_footer_prev);
			
			prevImage.setClickable(!isStop);
			nextImage.setClickable(!isStop);
			undoImage.setClickable(!isStop);
			judgeImage.setClickable(!isStop);
		}
	};
	
	/**
	 * Opened in onCreate and closed both in moveTraining and in onDestroy; moveTraining nulls it,
	 * so onDestroy does not close it a second time.
	 */
	private TrainingMemorizationDatabaseHelper memorizationDbHelper;
	/**
	 * Set true by onPrepareDialog and cleared by DisableShowingFlgListener when the managed dialog
	 * is dismissed.
	 */
	private boolean isShowingAnswerDialog;
	/**
	 * Optional hook; when it is non-null it replaces revert and firstView after dialog dismissal
	 * and playback completion.
	 */
	private RevertListener listener;
	/**
	 * Lesson used together with the training ID as the key for memorization rows.
	 */
	private int lessonId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before any judgement can happen, because storeTrainingMemorization dereferences
		// it without a null check.
		memorizationDbHelper = new TrainingMemorizationDatabaseHelper(getApplicationContext());
		
		// The locale is applied before setContentView so the inflated layout resolves Japanese
		// resources.
		applyLocale();
		
		setContentView(getContentLayoutId());

		// getTrainingId returns -1 when the list or the current entry is null; the screen then
		// closes instead of showing an empty drill.
		if (getTrainingId() < 0) {
			LogUtil.w("BasePatternActivity","lessonId not found.");
			finish();
		} else {
			updatePagerText();
		}
	}

	/**
	 * Overload without a RevertListener, so dismissal and playback completion fall back to revert
	 * and firstView.
	 */
	protected void initialize(String answerImageFile, String answerImageVoice, int lessonId) {
		initialize(answerImageFile, answerImageVoice, lessonId, null);
	}
	
	/**
	 * 初期化メソッド
	 * 
	 * @param answerImageFile 答え画像ファイル名
	 * @param answerImageVoice 答え音声ファイル名
	 * @param lessonId (演習で使用するテーブルを判定する為に必要)
	 */
	protected void initialize(String answerImageFile, String answerImageVoice, int lessonId,
			RevertListener listener) {
		/*
		 * フッターの初期化
		 * 判定ボタンは各参照先のactivityで処理する。
		 */
		this.mAnswerImageFile = answerImageFile;
		this.mAnswerImageVoice = answerImageVoice;
		this.lessonId = lessonId;
		this.listener = listener;
		
		// The answerImageVoice argument must not be null. Example: "q12a.mp3" gives "q12i.mp3" and
		// "q12i.mp3" gives "q12a.mp3". The "a.mp3" test runs first, and replace changes every
		// occurrence of the matched ending.
		if (answerImageVoice.contains("a.mp3")) {
			this.mAnswerImageVoice2 = answerImageVoice.replace("a.mp3", "i.mp3");
		} else if (answerImageVoice.contains("i.mp3")) {
			this.mAnswerImageVoice2 = answerImageVoice.replace("i.mp3", "a.mp3");
		} else {
			this.mAnswerImageVoice2 = null;
		}
		
		ImageView nextImage = (ImageView) findViewById(R.id.button_footer_next);
		ImageView prevImage = (ImageView) findViewById(R.id.button_footer_prev);

		// Forward moves only while the index is below the last one. With 5 entries and
		// sTrainingCurrent 4, 4 > 4 is false, so next opens the finish dialog instead.
		if (TrainingList1Activity.mList.size() - 1 > sTrainingCurrent) {
			nextImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moveTraining(1);
				}
			});
		} else {
			nextImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showFinishDialog();
				}
			});
		}
		
		// On the first entry prev gets no click listener and is disabled.
		if (sTrainingCurrent > 0) {
			prevImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					moveTraining(-1);
				}
			});
		} else {
			prevImage.setEnabled(false);
		}
		
		isMove = false;
		// These states are captured after the enabling above, so the PLAY_SOUND receiver can
		// restore exactly them once playback ends.
		saveNextImageStatus = nextImage.isEnabled();
		savePrevImageStatus = prevImage.isEnabled();
		
		// The receivers are registered here rather than in onCreate, so broadcasts sent before
		// initialize runs are not received.
		LocalBroadcastManager.getInstance(this).registerReceiver(mPlaySoundReceiver,
			      new IntentFilter(PLAY_SOUND));
		LocalBroadcastManager.getInstance(this).registerReceiver(mMoveControlReceiver,
			      new IntentFilter(MOVE_CONTROL));
	}

	/**
	 * Tells the user the last entry has been reached. The texts come from localized resource keys,
	 * and the positive button only dismisses the dialog.
	 */
	private void showFinishDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // ダイアログの設定
        alertDialogBuilder.setMessage(getLocalizedResourceString("94"));
        alertDialogBuilder.setPositiveButton(getLocalizedResourceString("183"),
        		new DialogInterface.OnClickListener() {
        	
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.setCancelable(true);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

        // The message view exists only after show(), so centering it has to follow that call.
        TextView message = (TextView)alertDialog.findViewById(android.R.id.message);
        message.setGravity(Gravity.CENTER);
	}

	/**
	 * 文法演習の位置移動を行う。
	 * 
	 * @param diff 移動数。 前の問題に移動する場合には「-1」、次の問題に移動する場合には「1」に設定
	 */
	private void moveTraining(int diff) {
		// Ignores further taps once a move has started, so rapid taps cannot launch several
		// activities.
		if (isMove) return;

		Intent intent = null;

		// The target entry's type code picks the activity: 1 PatternNormalActivity, 2
		// PatternTenseActivity, 3 PatternJubakoActivity, 4 PatternUtiYosoActivity. Any other code
		// leaves the intent null and nothing happens.
		switch (TrainingList1Activity.mList.get(sTrainingCurrent + diff).getType()) {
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
			intent.putExtra("category_id", mCategoryId);
			
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// The helper is closed before this screen finishes. Setting it to null makes the check
			// in onDestroy skip a second close.
			if (memorizationDbHelper != null) {
				memorizationDbHelper.close();
			}
			memorizationDbHelper = null;
			// The shared index is advanced before the new activity starts, so its onCreate reads
			// the target entry through getTrainingId and updatePagerText.
			sTrainingCurrent += diff;
			// 移動中、再移動不可とする 
			isMove = true;
			startActivity(intent);
			finish();
			// The transition follows the direction: a positive diff slides in from the right,
			// otherwise from the left. It must run right after startActivity and finish to apply
			// to this switch.
			if (diff > 0) {
				overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_right_exit);
			} else {
				overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_left_exit);
			}
		}
	}

	/**
	 * アプリケーションロケールの設定処理
	 */
	protected void applyLocale() {
		// Forces Japanese as the default locale and resource configuration, whatever "select_lang"
		// holds.
		Locale locale = Locale.JAPANESE;
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);
	}

	@SuppressLint("DefaultLocale")
	protected void updatePagerText() {
		// TEXT部の設定
		final String pagerText = String.format("%d/%d", sTrainingCurrent + 1, TrainingList1Activity.mList.size());
		final TextView view = (TextView) findViewById(R.id.text_paging);
		view.setText(pagerText);
	}

	/**
	 * Layout resource that onCreate inflates; each subclass provides its own.
	 */
	protected abstract int getContentLayoutId();

	/**
	 * Default hooks that return null; subclasses that need a database helper or a voice lookup
	 * override them.
	 */
	protected TrainingDatabaseHelper getTrainingDatabaseHelper() {
		return null;
	}

	protected String findVoiceFileName(int conjugatedFormId) {
		return null;
	}

	public boolean isShowingAnswerDialog() {
		return isShowingAnswerDialog;
	}

	public void setShowingAnswerDialog(boolean isShowingAnswerDialog) {
		this.isShowingAnswerDialog = isShowingAnswerDialog;
	}

	/**
	 * Height of the root content view minus the footer height, for example 1200 - 150 = 1050. It
	 * is 0 when the layout has no footer, and it only has real values after layout, when heights
	 * are known.
	 */
	public int getContentsHeight() {
		 View footer = findViewById(R.id.layout_training_footer);
		 int height = 0;
		 if (footer != null) {
			 ViewGroup decor = (ViewGroup) getWindow().getDecorView();
			 ViewGroup decorContent = (ViewGroup) decor.findViewById(android.R.id.content);
			 height = decorContent.getChildAt(0).getHeight() - footer.getHeight();
		 }
		 
		 return height;
	}
	
	protected void storeTrainingMemorization(boolean isCorrect) {
		// A stored "answer_histry" value of "2" turns recording off; any other value, or none,
		// records the result.
		pref = this.getSharedPreferences("grammer", Context.MODE_PRIVATE);
		String answerHistryMode = pref.getString("answer_histry", null);
		if (!"2".equals(answerHistryMode)) {
			// An existing row for this lesson and training gets its learned status replaced;
			// otherwise new memorization and user-data rows are inserted with the same status.
			GrammarMemorization memorization = memorizationDbHelper.findGrammarMemorizationByTraining(lessonId, getTrainingId());
			int status = isCorrect ? GrammarMemorization.LEARNED_ON : GrammarMemorization.LEARNED_OFF;
			if (memorization == null) {
				memorizationDbHelper.insertGrammerMemorization(lessonId, getTrainingId(), status);
				memorizationDbHelper.insertUserData(lessonId, getTrainingId(), status);
			} else {
				memorization.setIsLearned(status);
				memorizationDbHelper.replaceGrammerMemorization(memorization);
				memorizationDbHelper.replaceUserData(memorization);
			}		
		}
	}

	/**
	 * Subclasses wire these to the footer judge and undo buttons.
	 */
	public abstract void onClickJudge(View view);

	public abstract void onClickUndo(View view);

	/* (非 Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		// Order of teardown: close the database helper, then stop the player with its listeners
		// cleared so no callback reaches this finished activity, then stop the animations, release
		// the sound pool and unregister every receiver.
		if (memorizationDbHelper != null) {
			memorizationDbHelper.close();
		}
		
		super.onDestroy();
		
		if (player != null) {
			player.stop();
			player.setOnPreparedListener(null);
			player.setOnCompletionListener(null);
			player.release();
			player = null;
		}

		if (wave1 != null) {
			wave1.clearAnimation();
			wave1 = null;
		}
		if (wave2 != null) {
			wave2.clearAnimation();
			wave2 = null;
		}
		
		this.listener = null;
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		// LocalBroadcastManager simply ignores a receiver that was never registered, so all three
		// receivers can be unregistered unconditionally.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mStopReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mPlaySoundReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMoveControlReceiver);
	}

	/**
	 * Clears the showing flag when the managed answer dialog closes. It holds the activity only
	 * weakly and does nothing once the activity has been collected.
	 */
	private static final class DisableShowingFlgListener implements DialogInterface.OnDismissListener {

		private WeakReference<BasePatternActivity> outer;

		public DisableShowingFlgListener(BasePatternActivity outer) {
			this.outer = new WeakReference<BasePatternActivity>(outer);
		}

		/* (非 Javadoc)
		 * @see android.content.DialogInterface.OnDismissListener#onDismiss(android.content.DialogInterface)
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			BasePatternActivity activity = outer.get();
			if (activity != null) {
				activity.setShowingAnswerDialog(false);
			}
		}
	}

	/**
	 * Builds the managed answer dialog for DIALOG_ID_TRAINING_ANSWER; every other ID goes to the
	 * default handling.
	 */
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_ID_TRAINING_ANSWER:
			dialog = new TrainingAnswerDialog(this);
			dialog.setOnDismissListener(new DisableShowingFlgListener(this));
			break;
		default:
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		// Runs before each display of the managed dialog. It refreshes the correct or incorrect
		// flag and the file names, because a managed dialog instance is reused between shows.
		if (dialog instanceof TrainingAnswerDialog) {
			setShowingAnswerDialog(true);
			TrainingAnswerDialog answerDialog = (TrainingAnswerDialog) dialog;
			boolean isCorrect = args.getBoolean(DIALOG_KEY_IS_CORRECT);
			answerDialog.setIsSelectedJapanese(isSelectedJapanese());
			answerDialog.setCorrect(isCorrect);
			answerDialog.setVoiceFileName(mAnswerImageVoice);
			answerDialog.setVoiceFileName2(mAnswerImageVoice2);
			answerDialog.setImageFileName(mAnswerImageFile);
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/* (非 Javadoc)
	 * @see com.garrebex.vlj_g_b1.common.BaseActivity#onClickBack(android.view.View)
	 */
	@Override
	public void onClickBack(View v) {
		// Returns to the training list; CLEAR_TOP reuses an existing list activity instead of
		// stacking a new one.
		Intent intent = new Intent(this, TrainingList1Activity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        
        finish();
	}

	@Override
	public void onClickMenu(View v) {
		// Reports RESULT_OK both through setResult and through a static result field, chosen by
		// mCategoryId: TrainingList1Activity when it is -1, otherwise
		// QuestionSelectionListActivity.
		if (mCategoryId == -1) {
			new Intent(getApplicationContext(), GrammarSelectionActivity.class);
			setResult(RESULT_OK);
			TrainingList1Activity.result = RESULT_OK;
			finish();
		} else {
			Intent intent = new Intent();
			intent.putExtra("category_id", mCategoryId);
			setResult(RESULT_OK);
			QuestionSelectionListActivity.result = RESULT_OK;
			finish();
		}
	}

	@Override
	protected void setHeader(int titleResource, boolean showNext, boolean showBack, boolean showTransition,
			int nowTransition) {
		// Both header variants always give the right header button the settings drawable. They
		// hide the next and back buttons only when asked, and never re-show them here.
		TextViewAutoResizeFont title = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
		title.setText(titleResource);
		ImageButtonPlus nextBtn = (ImageButtonPlus) findViewById(R.id.headerImgNext);
		nextBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_setting));
		if (!showNext) {
			nextBtn.setVisibility(View.INVISIBLE);
		}
		ImageButtonPlus backBtn = (ImageButtonPlus) findViewById(R.id.headerImgBack);
		if (!showBack) {
			backBtn.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void setHeader(String text, boolean showNext, boolean showBack, boolean showTransition,
			int nowTransition) {
		TextViewAutoResizeFont title = (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
		title.setText(text);
		ImageButtonPlus nextBtn = (ImageButtonPlus) findViewById(R.id.headerImgNext);
		nextBtn.setImageDrawable(getResources().getDrawable(R.drawable.btn_setting));
		if (!showNext) {
			nextBtn.setVisibility(View.INVISIBLE);
		}
		ImageButtonPlus backBtn = (ImageButtonPlus) findViewById(R.id.headerImgBack);
		if (!showBack) {
			backBtn.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns -1 when the list or the current entry is null. An index outside the list's range
	 * throws instead.
	 */
	public int getTrainingId() {
		return TrainingList1Activity.mList != null && TrainingList1Activity.mList.get(sTrainingCurrent) != null
				? TrainingList1Activity.mList.get(sTrainingCurrent).getTrainingId() : -1;
	}

	@Override
	public boolean getSPKeyValueBoolean(String key) {
		// Reads a boolean from PREF_KEY; a missing key gives false.
		pref = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		return pref.getBoolean(key, false);
	}
	
	/**
	 * Plays a sample as soon as it finishes loading, because SoundPool.load is asynchronous.
	 * Status 0 means success; the call uses full volume on both channels, priority 1, no loop and
	 * normal rate.
	 */
	protected class PlaySEListener implements SoundPool.OnLoadCompleteListener {

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			if (status == 0) {
				soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, 1);
			}
		}
	}

	/**
	 * プレイヤの為の準備完了ハンドラ
	 * <p>
	 * 準備完了と同時に再生させるハンドラである。
	 * （リソースの解放処理は別途設定されるべし。）
	 */
	protected class SetPreparedListener implements MediaPlayer.OnPreparedListener {

		/* (非 Javadoc)
		 * @see android.media.MediaPlayer.OnPreparedListener#onPrepared(android.media.MediaPlayer)
		 */
		public void onPrepared(MediaPlayer mp) {
			// ボタンの状態を、音声再生中に変更
			Intent intent = new Intent(PLAY_SOUND);
			// Footer buttons are switched to the playing state before playback starts, so they
			// cannot be used during the voice.
			intent.putExtra("isPlaySound", true);
			LocalBroadcastManager.getInstance(BasePatternActivity.this).sendBroadcast(intent);

			player.start();
		}

	}

	/**
	 * Cancels voice playback. It clears the player's listeners before release so no completion
	 * callback fires, stops the waves, shows the result panel again, hides the sound and answer
	 * areas, and tells the footer that playback has ended.
	 */
	protected class AnswerDialogVoiceCancelClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (player != null) {
				player.stop();
				player.setOnPreparedListener(null);
				player.setOnCompletionListener(null);
				player.release();
				player = null;
			}
			
			if (wave1 != null) {
				wave1.clearAnimation();
			}
			if (wave2 != null) {
				wave2.clearAnimation();
			}
			View resultFrameLayout = findViewById(R.id.resultFrameLayout);
			resultFrameLayout.setVisibility(View.VISIBLE);
			View soundFrameLayout = findViewById(R.id.soundFrameLayout);
			soundFrameLayout.setVisibility(View.INVISIBLE);
			View layout_training_jubako_answer_parent = findViewById(R.id.layout_training_answer_parent);
			layout_training_jubako_answer_parent.setVisibility(View.INVISIBLE);
			
			// ボタンの状態を、音声再生中以外に変更
			Intent intent = new Intent(PLAY_SOUND);
			intent.putExtra("isPlaySound", false);
			LocalBroadcastManager.getInstance(BasePatternActivity.this).sendBroadcast(intent);
		}
	}

	/**
	 * プレイヤの為の完了ハンドラ
	 * <p>
	 * 再生完了と同時に画面表示を行う。
	 */
	private final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {

		/* (非 Javadoc)
		 * @see android.media.MediaPlayer.OnCompletionListener#onCompletion(android.media.MediaPlayer)
		 */
		public void onCompletion(MediaPlayer mp) {
			// When playback ends the waves stop, and the question view comes back through
			// firstView or through the supplied listener.
			if (wave1 != null) {
				wave1.clearAnimation();
			}
			if (wave2 != null) {
				wave2.clearAnimation();
			}

			if (listener == null) {
				firstView();
			} else {
				listener.revertView();
			}
		}
	}
	
	/** 
	 * 正解処理
	 */
	protected void innerCorrect() {
		// The previous pool and player are released before they are replaced, so the old instances
		// are not left holding audio resources.
		if (soundPool != null) {
			soundPool.release();
		}
		if (player != null) {
			player.release();
		}
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new PlaySEListener());
		// Loads the correct-answer effect; PlaySEListener plays it once loading completes.
		soundPool.load(getApplicationContext(), R.raw.se_ok, 1);
		
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.start();
		
		// Shows the correct-result panel and hides the incorrect panel, the sound area and the
		// answer area.
		View resultFrameLayout = findViewById(R.id.resultFrameLayout);
		resultFrameLayout.setVisibility(View.VISIBLE);
		View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
		resultNGFrameLayout.setVisibility(View.INVISIBLE);
		
		final View soundFrameLayout = findViewById(R.id.soundFrameLayout);
		soundFrameLayout.setVisibility(View.INVISIBLE);
		
		View layout_training_jubako_answer_parent = findViewById(R.id.layout_training_answer_parent);
		layout_training_jubako_answer_parent.setVisibility(View.INVISIBLE);
		
		TextView correctAskTextView = (TextView) findViewById(R.id.txt_answer_dialog_ask);
		LocalizationManager mManager = LocalizationManager.getInstance(this);
		SharedPreferences mPrefs = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		// Language code from "select_lang", falling back to LangConf's default language when the
		// key is missing.
		String lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
		
		correctAskTextView.setText(mManager.getLocalizedMessageResource("95", lang));
		
		ImageView judgeImage = (ImageView) findViewById(R.id.button_footer_judge);
		// The judge button stays disabled until revert or firstView sends MOVE_CONTROL with isMove
		// true.
		judgeImage.setEnabled(false);

		FrameButtonPlus askButton = (FrameButtonPlus) resultFrameLayout.findViewById(R.id.btn_answer_dialog_ask);
		askButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// isDoubleClickCheck gates the tap before the dialog opens with the correct flag
				// set to true.
				if (isDoubleClickCheck()) {
					Bundle dialogArgs = new Bundle();
					dialogArgs.putBoolean(DIALOG_KEY_IS_CORRECT, true);
					showDialog(dialogArgs);
				}
			}

			private void playSound() {
				soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
				soundPool.setOnLoadCompleteListener(new PlaySEListener());

				player = new MediaPlayer();
				player.setAudioStreamType(AudioManager.STREAM_MUSIC);
				player.setOnPreparedListener(new SetPreparedListener());
				player.setOnCompletionListener(new SoundCompletionListener());

				if (mAnswerImageVoice == null) {
					LogUtil.w("voice filename is null.");
				} else {
					if (TopActivity.sIsPromotion) {
						AssetFileDescriptor fd = null;
						try {
							fd = getAssets().openFd("sounds/training_promotion/" + mAnswerImageVoice);
							if (fd != null) {
								player.setDataSource(fd.getFileDescriptor(),
										fd.getStartOffset(), fd.getLength());
								LogUtil.v("voice filename = " + mAnswerImageVoice);
							} else {
								LogUtil.w("fd is null. name = " + mAnswerImageVoice);
								return;
							}
						} catch (IllegalArgumentException e) {
							LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
							return;
						} catch (IllegalStateException e) {
							LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
							return;
						} catch (IOException e) {
							LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
							return;
						} finally {
							if (fd != null) {
								try {
									fd.close();
								} catch (IOException e) {
									LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
									return;
								}
							}
						}
						player.prepareAsync();
					} else {
						FileInputStream fis = null;
						try {
							fis = new FileInputStream((new File(getFilesDir(), "sounds/" + mAnswerImageVoice)).getAbsolutePath());
							
							FileDescriptor fd = fis.getFD();
							player.setDataSource(fd);
							
							player.prepare();
							player.start();
							
							LogUtil.v("voice filename = " + mAnswerImageVoice);
						} catch (IllegalArgumentException e) {
							LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
							return;
						} catch (IllegalStateException e) {
							LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
							return;
						} catch (IOException e) {
							LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
							return;
						} finally {
							if (fis != null) {
								try {
									fis.close();
								} catch (IOException e) {
									LogUtil.e("failed load voice file. file = " + mAnswerImageVoice ,e);
								}
							}
						}
					}
					wave1 = soundFrameLayout.findViewById(R.id.img_answer_dialog_wave1);
					wave2 = soundFrameLayout.findViewById(R.id.img_answer_dialog_wave2);

					Animation waveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.training_dialog_wave);
					Animation rightwaveAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.training_dialog_wave_right);
					wave1.startAnimation(waveAnimation);
					wave2.startAnimation(rightwaveAnimation);
				}
			}
		});

	}
	
	/**
	 * 不正解の処理
	 */
	protected void innerNotCorrect() {
		// Same teardown and setup as innerCorrect, but it loads the incorrect-answer effect and
		// shows the incorrect panel.
		if (soundPool != null) {
			soundPool.release();
		}
		if (player != null) {
			player.release();
		}
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		soundPool.setOnLoadCompleteListener(new PlaySEListener());
		soundPool.load(getApplicationContext(), R.raw.se_buuu, 1);
		
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.start();
		
		findViewById(R.id.resultFrameLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.resultNGFrameLayout).setVisibility(View.VISIBLE);
		findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
		findViewById(R.id.layout_training_answer_parent).setVisibility(View.INVISIBLE);
		
		TextView incorrectAskTextView = (TextView) findViewById(R.id.txt_answer_dialog_incorrect_hyouji);
		LocalizationManager mManager = LocalizationManager.getInstance(this);
		SharedPreferences mPrefs = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
		
		incorrectAskTextView.setText(mManager.getLocalizedMessageResource("96", lang));
		
		ImageView imgAnswerDialogIncorrectKotoba = (ImageView) findViewById(R.id.img_answer_dialog_incorrect_kotoba);
		TextView incorrectKotobatext = (TextView) findViewById(R.id.txt_answer_dialog_incorrect_kotoba);
		
		ImageView judgeImage = (ImageView) findViewById(R.id.button_footer_judge);
		judgeImage.setEnabled(false);
		
		// For Japanese the panel shows an image; for other languages it shows a localized text
		// instead.
		if ("ja".equals(lang)) {
			imgAnswerDialogIncorrectKotoba.setVisibility(View.VISIBLE);
			incorrectKotobatext.setVisibility(View.GONE);
		} else {
			imgAnswerDialogIncorrectKotoba.setVisibility(View.GONE);
			incorrectKotobatext.setVisibility(View.VISIBLE);
			incorrectKotobatext.setText(mManager.getLocalizedMessageResource("97", lang));
		}
		
		FrameButtonPlus btnAnswerDialogIncorrectHyouji = (FrameButtonPlus) findViewById(R.id.btn_answer_dialog_incorrect_hyouji);
		btnAnswerDialogIncorrectHyouji.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Opens the answer dialog with the correct flag set to false, gated by
				// isDoubleClickCheck.
				if (isDoubleClickCheck()) {
					Bundle dialogArgs = new Bundle();
					dialogArgs.putBoolean(DIALOG_KEY_IS_CORRECT, false);
					showDialog(dialogArgs);
				}
			}
		});
	}

	/** 表示用のダイアログを開く */
	private void showDialog(Bundle dialogArgs) {
		
		// Each call creates a new dialog rather than using the managed one. Its Japanese flag
		// comes from "select_lang", not from isSelectedJapanese.
		TrainingAnswerDialog dialog = new TrainingAnswerDialog(this, this);
		dialog.setOwnerActivity(this);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
				// The question view is restored on dismissal only while the incorrect panel is
				// hidden. After an incorrect answer the panel stays up; after a correct one the
				// view returns through revert or the listener.
				if (resultNGFrameLayout.getVisibility() != View.VISIBLE) {
					if (listener == null) {
						revert();	
					} else {
						listener.revertView();
					}
				}				
			}
		});
		boolean isCorrect = dialogArgs.getBoolean(DIALOG_KEY_IS_CORRECT);

		SharedPreferences mPrefs = getSharedPreferences(PREF_KEY, Context.MODE_PRIVATE);
		String lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());
		boolean isJapanese = "ja".equals(lang);
		
		dialog.setIsSelectedJapanese(isJapanese);
		dialog.setCorrect(isCorrect);
		dialog.setVoiceFileName(mAnswerImageVoice);
		dialog.setVoiceFileName2(mAnswerImageVoice2);
		dialog.setImageFileName(mAnswerImageFile);
		dialog.show();
		
	}

	/**
	 * Hides all result and sound panels and shows the answer area again. It then sends
	 * MOVE_CONTROL with isMove true so the judge button is re-enabled, and clears mJudging.
	 */
	protected void revert() {
		View resultFrameLayout = findViewById(R.id.resultFrameLayout);
		resultFrameLayout.setVisibility(View.INVISIBLE);

		View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
		resultNGFrameLayout.setVisibility(View.INVISIBLE);

		View soundFrameLayout = findViewById(R.id.soundFrameLayout);
		soundFrameLayout.setVisibility(View.INVISIBLE);

		View layoutTrainingAnswerParent = findViewById(R.id.layout_training_answer_parent);
		layoutTrainingAnswerParent.setVisibility(View.VISIBLE);

		Intent intent = new Intent(MOVE_CONTROL);
		intent.putExtra("isMove", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		mJudging = false;
	}
	
	/**
	 * Like revert, but it also tears down the player and sends PLAY_SOUND false, so next, prev and
	 * undo return to their saved states.
	 */
	protected void firstView() {
		// ボタン状態を、音声再生中以外に変更
		// 音声の再生停止
		if (player != null) {
			player.stop();
			player.setOnPreparedListener(null);
			player.setOnCompletionListener(null);
			player.release();
			player = null;
		}
		
		View resultFrameLayout = findViewById(R.id.resultFrameLayout);
		resultFrameLayout.setVisibility(View.INVISIBLE);
		View resultNGFrameLayout = findViewById(R.id.resultNGFrameLayout);
		resultNGFrameLayout.setVisibility(View.INVISIBLE);
		View soundFrameLayout = findViewById(R.id.soundFrameLayout);
		soundFrameLayout.setVisibility(View.INVISIBLE);
		View layout_training_jubako_answer_parent = findViewById(R.id.layout_training_answer_parent);
		layout_training_jubako_answer_parent.setVisibility(View.VISIBLE);

		Intent intent = new Intent(MOVE_CONTROL);
		intent.putExtra("isMove", true);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		
		intent = new Intent(PLAY_SOUND);
		intent.putExtra("isPlaySound", false);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Width of the default display in pixels.
	 */
	protected int getWidth(){
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
}
