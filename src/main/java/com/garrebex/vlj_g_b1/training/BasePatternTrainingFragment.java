/*
 * Drives the result flow shared by pattern-training pages. After a subclass judges an answer,
 * innerCorrect or innerNotCorrect locks page swiping through a "move_control" local broadcast and
 * swaps the visible panels, and revert or firstView later restore the answer area and swiping. On
 * a correct answer the "yes" button shows the sound panel and plays the answer voice from assets
 * through the player field, and the completion and cancel listeners stop the wave animations. On a
 * wrong answer the OK button opens a TrainingAnswerDialog whose dismissal calls revert.
 * storeTrainingMemorization records results, and a page-filtered "reset" receiver calls reset.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.database.GrammarMemorization;
import com.garrebex.vlj_g_b1.training.database.TrainingMemorizationDatabaseHelper;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.io.IOException;

/**
 * パターン練習の基底の Fragment.
 *
 */
public abstract class BasePatternTrainingFragment extends Fragment
		implements TrainingAnswerDialogListener {

	/**
	 * Bundle key that showDialog reads to put the dialog into correct or incorrect mode.
	 */
	protected static final String DIALOG_KEY_IS_CORRECT = "isCorrect";

	/**
	 * 課題番号.
	 */
	protected int mPage;

	/**
	 * Assigned in onActivityCreated, so storeTrainingMemorization can only work after that
	 * callback has run.
	 */
	private TrainingMemorizationDatabaseHelper memorizationDbHelper = null;

	/**
	 * Replaced by a new instance on each voice playback and released in onDestroy; firstView and
	 * the cancel listener only stop it.
	 */
	protected MediaPlayer player = null;

	/**
	 * Set only once playSound gets past loading the voice file, so the listeners that clear their
	 * animations null-check them.
	 */
	protected View wave1 = null;
	protected View wave2 = null;
    /**
     * Replaced by a new pool on each playback and released in onDestroy.
     */
    protected SoundPool soundPool = null;

	/**
	 * 回答(画像)の音声ファイル名.
	 */
	protected String mAnswerImageVoice = null;

	/**
	 * 回答(画像)のイメージファイル名.
	 */
	protected String mAnswerImageFile = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver's action is "reset" plus mPage, so mPage must already hold this page's
		// number here; changing mPage later does not change the registered action.
		memorizationDbHelper = new TrainingMemorizationDatabaseHelper(getActivity());
		// ブロードキャストの設定
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mResetReceiver, new IntentFilter("reset" + mPage));
	}

	/**
	 * Activity#findViewById() と同等の処理を行う。
	 *
	 * @param id view id.
	 * @return id に対応する view.
	 */
	protected View findViewById(int id) {
		// getView() is null before the view is created and after it is destroyed, so this works
		// only while the view exists.
		return getView().findViewById(id);
	}

	/**
	 * 学習履歴を書き込む
	 *
	 * @param lessonId 課題番号
	 * @param trainingId 設問番号
	 * @param isCorrect 正解かどうか
	 */
    protected void storeTrainingMemorization(int lessonId, int trainingId, boolean isCorrect) {
        // 学習の履歴設定関連の処理
        SharedPreferences prefs = getActivity()
                .getSharedPreferences("grammer", 0);
        // The value "2" turns history recording off; any other value, including a missing key
        // (null), records the answer.
        String answerHistory = prefs.getString("answer_histry", null);
        // 回答履歴を記録する設定の場合
        if (!"2".equals(answerHistory)) {
            GrammarMemorization memorization = memorizationDbHelper
                    .findGrammarMemorizationByTraining(lessonId, trainingId);
            // Stored learned flag: 1 for a correct answer, 2 for a wrong one.
            int isLearned = isCorrect ? 1
                    : 2;
            // The first answer to a lesson and training pair inserts both the memorization row and
            // the user data; later answers overwrite the flag on the existing row, so only the
            // latest result is kept.
            if (memorization == null) {
                // 回答履歴がない場合は履歴を登録
                memorizationDbHelper.insertGrammerMemorization(lessonId, trainingId, isLearned);
                memorizationDbHelper.insertUserData(lessonId, trainingId, isLearned);
            } else {
                // 回答履歴がある場合は履歴を更新
                memorization.setIsLearned(isLearned);
                memorizationDbHelper.replaceGrammerMemorization(memorization);
                memorizationDbHelper.replaceUserData(memorization);
            }
        }
    }

	/**
	 * 正解の処理.
	 */
	protected void innerCorrect() {
		// スワイプできない様にする
		Intent moveIntent = new Intent("move_control");
        // false locks swiping while the result is shown; "page" tells receivers which page sent
        // it.
        moveIntent.putExtra("isMove", false);
        moveIntent.putExtra("page", mPage);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

		// Shows the correct panel and hides the wrong-answer panel, the sound panel and the answer
		// area.
		getView().findViewById(R.id.resultFrameLayout).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.resultNGFrameLayout).setVisibility(View.INVISIBLE);
		// Final so the "yes" listener can show this same panel later.
		final View soundFrameLayout = getView().findViewById(R.id.soundFrameLayout);
		soundFrameLayout.setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.layout_training_answer_parent).setVisibility(View.INVISIBLE);

		TextView txtAnswerDialogAsk = (TextView) findViewById(R.id.txt_answer_dialog_ask);

		LocalizationManager localizationManager = LocalizationManager.getInstance(getActivity());

        SharedPreferences prefs = getActivity().getSharedPreferences("grammer", 0);
		// Falls back to the default language when no choice is saved; the code picks localized
		// message "95" for the prompt.
		String selectLang = prefs.getString("select_lang", LangConf.getDefalutLang()
				.getLanguage());

		String textLabel = localizationManager.getLocalizedMessageResource("95", selectLang);

		txtAnswerDialogAsk.setText(textLabel);

		// はいボタン
		View view = getView().findViewById(R.id.resultFrameLayout);
		FrameButtonPlus btnAnswerDialogAskView = (FrameButtonPlus) view.findViewById(R.id.btn_answer_dialog_ask);

		// はい
		btnAnswerDialogAskView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 正解画面を消す
				View resultFrameLayout = getView().findViewById(R.id.resultFrameLayout);
				resultFrameLayout.setVisibility(View.INVISIBLE);

				// 音声再生画面を表示
				soundFrameLayout.setVisibility(View.VISIBLE);
				View layout_training_answer_parent = getView().findViewById(R.id.layout_training_answer_parent);
				layout_training_answer_parent.setVisibility(View.INVISIBLE);

				// 音声再生キャンセルボタン設定
				FrameButtonPlus answerDialogVoiceCancel = (FrameButtonPlus) soundFrameLayout
						.findViewById(R.id.btn_answer_dialog_voice_cancel);

				// A new cancel listener is set on every tap, replacing the one from the previous
				// tap.
				answerDialogVoiceCancel.setOnClickListener(new AnswerDialogVoiceCancelClickListener());

				// 音声の再生
				playSound();
			}

			private void playSound() {
                // A new SoundPool and MediaPlayer are made on every tap, and the earlier pair is
                // released first. Nothing is loaded into this pool here, so PlaySEListener only
                // fires if a sample is loaded elsewhere.
                if (soundPool != null) {
                    soundPool.release();
                }
                if (player != null) {
                    player.release();
                }
                // One stream at most, on the music stream.
                soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
                soundPool.setOnLoadCompleteListener(new PlaySEListener());

                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.setOnPreparedListener(new SetPreparedListener());
                player.setOnCompletionListener(new SoundCompletionListener());

                AssetFileDescriptor assetFileDescriptor = null;

                // With no voice name the new player is never prepared, and the sound panel stays
                // shown with no animation and no "play_sound" broadcast.
                String filename = mAnswerImageVoice;
                if( filename == null ) {
					LogUtil.w( "voice filename is null." );
                    return;
				}

				try {
					// Promotion mode reads voices from a separate asset folder; the file name is
					// appended to the chosen folder path.
					if (TopActivity.sIsPromotion){
					    assetFileDescriptor = getActivity().getAssets().openFd(
                                "sounds/training_promotion/" + filename);
                    }else {
                        assetFileDescriptor = getActivity().getAssets().openFd(
                                "sounds/training/" + filename);
                    }

					if (assetFileDescriptor != null) {
						// Offset and length are passed because the asset is a slice of a larger
						// file, not a file of its own.
						player.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
								assetFileDescriptor.getLength());
						LogUtil.v( "voice filename = " + filename );
					}
					else {
						LogUtil.w( "fd is null. name = " + filename );
						return;
					}
				}
				catch (IllegalArgumentException e) {
					// Any load error is logged and returns before prepareAsync, leaving the sound
					// panel shown without playback or animation.
					LogUtil.e( "failed load voice file. file = " + filename, e );
					return;
				}
				catch (IllegalStateException e) {
					LogUtil.e( "failed load voice file. file = " + filename, e );
					return;
				}
				catch (IOException e) {
					LogUtil.e( "failed load voice file. file = " + filename, e );
					return;
				}
				finally {
					// Runs on success and on failure; if closing fails, the return here skips
					// prepareAsync even when the data source was set.
					if (assetFileDescriptor != null) {
						try {
							assetFileDescriptor.close();
						}
						catch (IOException e) {
							LogUtil.e( "failed load voice file. file = " + filename, e );
							return;
						}
					}
				}

				// Playback begins in SetPreparedListener once preparation finishes;
				// SoundCompletionListener then restores the first view.
				player.prepareAsync();

                wave1 = soundFrameLayout.findViewById(R.id.img_answer_dialog_wave1);
                wave2 = soundFrameLayout.findViewById(R.id.img_answer_dialog_wave2);

				// アニメーションの設定
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.training_dialog_wave);
				Animation animationRight = AnimationUtils.loadAnimation(getActivity(), R.anim.training_dialog_wave_right);

				wave1.startAnimation(animation);
				wave2.startAnimation(animationRight);

                // Announces that playback began; revert, firstView and the cancel listener send
                // false.
                Intent playSoundIntent = new Intent("play_sound");
                playSoundIntent.putExtra("isPlaySound", true);
                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(playSoundIntent);
			}
		});
	}

    /**
     * Wrong-answer path: locks swiping, shows the NG panel with localized text "96", and sets up
     * the OK button to open the answer dialog.
     */
    protected void innerNotCorrect() {
        Intent moveIntent = new Intent("move_control");
        moveIntent.putExtra("isMove", false);
        moveIntent.putExtra("page", mPage);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

		// レイアウトの表示・非表示を設定
		getView().findViewById(R.id.resultFrameLayout).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.resultNGFrameLayout).setVisibility(View.VISIBLE);
		getView().findViewById(R.id.soundFrameLayout).setVisibility(View.INVISIBLE);
		getView().findViewById(R.id.layout_training_answer_parent).setVisibility(View.INVISIBLE);

		TextView txtAnswerDialogIncorrectHyouji = (TextView) findViewById(R.id.txt_answer_dialog_incorrect_hyouji);

		LocalizationManager localizationManager = LocalizationManager.getInstance(getActivity());

        SharedPreferences prefs = getActivity().getSharedPreferences("grammer", 0);
        String selectLang = prefs.getString("select_lang", LangConf.getDefalutLang()
				.getLanguage());

		String textLabel = localizationManager.getLocalizedMessageResource("96", selectLang);
		txtAnswerDialogIncorrectHyouji.setText(textLabel);

		ImageView imgAnswerDialogIncorrectKotoba = (ImageView) findViewById(R.id.img_answer_dialog_incorrect_kotoba);
		TextView txtAnswerDialogIncorrectKotoba = (TextView) findViewById(R.id.txt_answer_dialog_incorrect_kotoba);

		// Japanese shows the word as an image; every other language shows localized message "97"
		// as text instead.
		if ("ja".equals(selectLang)) {
			imgAnswerDialogIncorrectKotoba.setVisibility(View.VISIBLE);
			txtAnswerDialogIncorrectKotoba.setVisibility(View.GONE);
		} else {
			imgAnswerDialogIncorrectKotoba.setVisibility(View.GONE);
			txtAnswerDialogIncorrectKotoba.setVisibility(View.VISIBLE);
			txtAnswerDialogIncorrectKotoba.setText(localizationManager.getLocalizedMessageResource("97", selectLang));
		}

		// OKボタン設定
		View view = getView();
		FrameButtonPlus btnAnswerDialogIncorrectHyouji = (FrameButtonPlus) view
				.findViewById(R.id.btn_answer_dialog_incorrect_hyouji);

		btnAnswerDialogIncorrectHyouji.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle args = new Bundle();
				// false puts the dialog into wrong-answer mode.
				args.putBoolean(DIALOG_KEY_IS_CORRECT, false);
				showDialog(args);
			}
		});
	}

	/**
	 * Builds the answer dialog from the stored voice and image names and the current language;
	 * however it closes, dismissal calls revert and returns the page to the answer area.
	 */
	private void showDialog(Bundle dialogArgs) {

		TrainingAnswerDialog dialog = new TrainingAnswerDialog(getActivity(), this);

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				revert();
			}
		});

		// getBoolean yields false when the key is absent.
		boolean isCorrect = dialogArgs.getBoolean(DIALOG_KEY_IS_CORRECT);
        SharedPreferences prefs = getActivity().getSharedPreferences("grammer", 0);
		String selectLang = prefs.getString("select_lang",
				LangConf.getDefalutLang().getLanguage());

		boolean isSelectedJapanese = "ja".equals(selectLang);

		dialog.setIsSelectedJapanese(isSelectedJapanese);
		dialog.setCorrect(isCorrect);
		dialog.setVoiceFileName(mAnswerImageVoice);
		dialog.setImageFileName(mAnswerImageFile);

		dialog.show();
	}

	/**
	 * パターン画面に戻す.
	 */
	protected void revert() {
		// Restores the answer area, unlocks swiping and reports playback stopped; unlike firstView
		// it leaves the player alone.
		View resultFrameLayout = getView().findViewById(R.id.resultFrameLayout);
		resultFrameLayout.setVisibility(View.INVISIBLE);

		View resultNGFrameLayout = getView().findViewById(R.id.resultNGFrameLayout);
		resultNGFrameLayout.setVisibility(View.INVISIBLE);

		View soundFrameLayout = getView().findViewById(R.id.soundFrameLayout);
		soundFrameLayout.setVisibility(View.INVISIBLE);

		View layout_training_answer_parent = getView().findViewById(R.id.layout_training_answer_parent);
		layout_training_answer_parent.setVisibility(View.VISIBLE);

		// スワイプできる様にする
        Intent moveIntent = new Intent("move_control");
        moveIntent.putExtra("isMove", true);
        moveIntent.putExtra("page", mPage);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

		Intent playSoundIntent = new Intent("play_sound");
		playSoundIntent.putExtra("isPlaySound", false);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(playSoundIntent);
	}

	/**
	 * 画面を初期状態に戻す
	 */
	protected void firstView() {
		// Same restore as revert, plus stopping the player; SoundCompletionListener calls this
		// when the voice ends.
		if (player != null) {
			player.stop();
		}

		View resultFrameLayout = getView().findViewById(R.id.resultFrameLayout);
		resultFrameLayout.setVisibility(View.INVISIBLE);

		View resultNGFrameLayout = getView().findViewById(R.id.resultNGFrameLayout);
		resultNGFrameLayout.setVisibility(View.INVISIBLE);

		View soundFrameLayout = getView().findViewById(R.id.soundFrameLayout);
		soundFrameLayout.setVisibility(View.INVISIBLE);

		View layout_training_jubako_answer_parent = getView()
				.findViewById(R.id.layout_training_answer_parent);
		layout_training_jubako_answer_parent.setVisibility(View.VISIBLE);

		Intent moveIntent = new Intent("move_control");
		moveIntent.putExtra("isMove", true);
        moveIntent.putExtra("page", mPage);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(moveIntent);

        Intent playSoundIntent = new Intent("play_sound");
        playSoundIntent.putExtra("isPlaySound", false);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(playSoundIntent);
	}

    /*----------
	 * クラス
	 *----------*/

    protected class PlaySEListener implements SoundPool.OnLoadCompleteListener {
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            // Status 0 means the sample loaded; it is played once (loop 0) at full volume on both
            // channels, priority 1, normal rate.
            if (status == 0) {
                soundPool.play(sampleId, 1.0F, 1.0F, 1, 0, 1.0F);
            }
        }
    }

    /**
     * Cancelling returns to the correct panel with its "yes" button, not to the answer area, so
     * swiping stays locked until the dialog flow or a reset ends it.
     */
    protected class AnswerDialogVoiceCancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 音声プレイヤーを停止
            // 現在の状態にかかわらず playerを停止する．
            if (player != null) {
                player.stop();
            }
            // アニメーションを消す
            if (wave1 != null) {
                wave1.clearAnimation();
            }
            if (wave2 != null) {
                wave2.clearAnimation();
            }
            // 音声再生画面を消す
            View resultFrameLayout = getView().findViewById(R.id.resultFrameLayout);
            resultFrameLayout.setVisibility(View.VISIBLE);

            View soundFrameLayout = getView().findViewById(R.id.soundFrameLayout);
            soundFrameLayout.setVisibility(View.INVISIBLE);

            View layout_training_jubako_answer_parent = getView().findViewById(
                    R.id.layout_training_answer_parent);
            layout_training_jubako_answer_parent.setVisibility(View.INVISIBLE);

            Intent intent = new Intent("play_sound");
            intent.putExtra("isPlaySound", false);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }
    }

    /**
     * On playback end the wave animations are cleared, then firstView unlocks swiping and shows
     * the answer area again.
     */
    private final class SoundCompletionListener implements MediaPlayer.OnCompletionListener {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // 音声の再生が終わったら、アニメーションを消す
            if (wave1 != null) {
                wave1.clearAnimation();
            }
            if (wave2 != null) {
                wave2.clearAnimation();
            }
            // スワイプ可能にし、初期の画面にする
            firstView();
        }
    }

    protected class SetPreparedListener implements MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Starts playback as soon as asynchronous preparation ends.
            player.start();
        }
    }

    /**
     * Releases the player and pool and unregisters the receiver registered in onActivityCreated.
     */
    @Override
    public void onDestroy (){
        super.onDestroy();
        if(player != null) {
            player.release();
            player = null;
        }
        if(soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mResetReceiver);
    }

    private BroadcastReceiver mResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "page" extra counts as 0, so reset runs only when the sent page equals
            // mPage.
            int page = intent.getIntExtra("page", 0);
            if (mPage == page) {
                reset(true);
            }
        }
    };
}
