/*
 * Shows the result of one training answer in a full-screen transparent dialog, plus a popup that
 * plays the answer's voice clip with wave animations next to the answer image. Callers set the
 * voice and image names, correctness and the language flag before showing it. onStart picks the
 * audio source, prepares one or two MediaPlayers and then switches to the popup through showPopup.
 * With a second clip, the first player's completion swaps in the B image and starts the second
 * player, whose completion restores the base image. Players, wave views, the image view and file
 * names are static, so every instance shares them; onStop releases the players.
 */
package com.garrebex.vlj_g_b1.training;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.init.LangConf;
import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.R;
import com.garrebex.vlj_g_b1.TopActivity;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.util.LocalizationManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * The button listeners below are static classes that reach the dialog through a WeakReference, so
 * a listener that outlives a collected dialog does nothing. Media state lives in static fields for
 * the same reason.
 */
public class TrainingAnswerDialog extends Dialog {

	private SoundPool mSoundPool;
	/**
	 * Chooses which layout is shown: true shows the voice popup, false shows the correct/incorrect
	 * result. popupVisible, correctVisible, incorrectVisible and the wave animation's end listener
	 * all read it.
	 */
	private boolean isPopup = false;

	/**
	 * Static, so it is shared across instances and the last listener-taking constructor call wins.
	 * The close button calls reset(false) on it, so that button needs this constructor to have
	 * run.
	 */
	private static TrainingAnswerDialogListener mListener;
	/**
	 * Language code read from the "grammer" preferences and passed with every identifier to
	 * LocalizationManager.
	 */
	private String lang;
	private LocalizationManager mManager;

	/**
	 * Resolved under "sounds/" in the app files directory, or under "sounds/training_promotion/"
	 * in assets in promotion mode. onStart may rewrite its "i.mp3" part to "a.mp3" when no second
	 * clip is usable.
	 */
	private String voiceFileName;

	/**
	 * Optional second clip, played after the first only when both files exist in the files
	 * directory and promotion mode is off.
	 */
	private String voiceFileName2;

	/**
	 * Base image name. The A and B variants are derived from it, so it must be set before onStart,
	 * which calls replace on it unconditionally.
	 */
	private static String imageFileName;
	private static String imageFileNameA;
	private static String imageFileNameB;
	/**
	 * Matched literally by String.replace, not as a regular expression, and every occurrence is
	 * replaced.
	 */
	private static final String iRegex = "a.png";
	private static final String iStr1 = "a_A.png";
	private static final String iStr2 = "a_B.png";
	/**
	 * True only when both the A and B image variants exist under "images/" in the files directory.
	 * It makes the popup open on the A image.
	 */
	private static boolean isSwitchImageFile;

	/**
	 * Static so that the static completion listener can tell whether a second player is waiting to
	 * be started.
	 */
	private static boolean isVoiceFile2 = false;

	/**
	 * Static, so setCorrect on one instance changes what every instance reports and shows.
	 */
	private static boolean isCorrect;


	private static final class PlaySEListener implements SoundPool.OnLoadCompleteListener {
		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			LogUtil.v("onLoadComplete status = " + status);
			if (status == 0) {

				soundPool.play(sampleId, 1f, 1f, 1, 0, 1f);

			}
		}
	}

	private static final class PopupCancelListener implements View.OnClickListener {
        private WeakReference<TrainingAnswerDialog> outer;

		public PopupCancelListener(TrainingAnswerDialog outer) {
			this.outer = new WeakReference<TrainingAnswerDialog>(outer);
		}

		@Override
		public void onClick(View v) {
            TrainingAnswerDialog dialog = outer.get();
            if (dialog != null) {
                dialog.dismiss();
            }
		}
	}

	private static final class NextTrainingListener implements View.OnClickListener {
        private WeakReference<TrainingAnswerDialog> outer;

        public NextTrainingListener(TrainingAnswerDialog outer) {
            this.outer = new WeakReference<TrainingAnswerDialog>(outer);
        }

		@Override
		public void onClick(View v) {
            TrainingAnswerDialog dialog = outer.get();
            if (dialog != null) {
                dialog.nextTraining();
                dialog.dismiss();
            }
		}
	}

	private static final class OnceMoreTrainingListener implements View.OnClickListener {
        private WeakReference<TrainingAnswerDialog> outer;

        public OnceMoreTrainingListener(TrainingAnswerDialog outer) {
            this.outer = new WeakReference<TrainingAnswerDialog>(outer);
        }

		@Override
		public void onClick(View v) {
            TrainingAnswerDialog dialog = outer.get();
            if (dialog != null) {
                // The footer "undo" button on the owning activity is clicked first, then the
                // dialog is closed.
                dialog.onceMoreTraining();
                dialog.dismiss();
            }
		}
	}

	private static final class DialogCloseListener implements View.OnClickListener {

        private WeakReference<TrainingAnswerDialog> outer;

        public DialogCloseListener(TrainingAnswerDialog outer) {
            this.outer = new WeakReference<TrainingAnswerDialog>(outer);
        }

		@Override
		public void onClick(View v) {
            TrainingAnswerDialog dialog = outer.get();
            if (dialog != null) {
                dialog.dismiss();
                mListener.reset(false);
            }
		}
	}

	private final class SetPreparedListener implements MediaPlayer.OnPreparedListener {

        private WeakReference<TrainingAnswerDialog> outer;

        public SetPreparedListener(TrainingAnswerDialog outer) {
            this.outer = new WeakReference<TrainingAnswerDialog>(outer);
        }

		@Override
		public void onPrepared(MediaPlayer mp) {
            TrainingAnswerDialog dialog = outer.get();
            if (dialog != null) {
                dialog.setVoiceFilePrepared(true);

                LogUtil.v("onPrepared");
                TrainingAnswerDialog.this.showPopup();
            }
		}

	}
	
	private static final class CancelPopupOnCompletionListener implements MediaPlayer.OnCompletionListener {

        private WeakReference<TrainingAnswerDialog> outer;

        public CancelPopupOnCompletionListener(TrainingAnswerDialog outer) {
            this.outer = new WeakReference<TrainingAnswerDialog>(outer);
        }

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (isVoiceFile2) {			
				try {
					Thread.sleep(500);
				} catch (Exception e) {
					return;
				} finally { 	
					// This sits in finally, so it runs even when the sleep is interrupted and the
					// catch returns. The B image is shown and player2 starts after the roughly 500
					// ms pause, which blocks the thread delivering the completion callback.
					setImageViewDuringSoundsPlaying(outer.get().getContext(), true);
					player2.start();
				}
			} else {
				// Single-clip case: playback is over, so the waves stop here.
				if (wave1 != null) wave1.clearAnimation();
				if (wave2 != null) wave2.clearAnimation();
			}
		}
	}

	private static final class CancelPopupOnCompletionListener2 implements MediaPlayer.OnCompletionListener {

        private WeakReference<TrainingAnswerDialog> outer;

        public CancelPopupOnCompletionListener2(TrainingAnswerDialog outer) {
            this.outer = new WeakReference<TrainingAnswerDialog>(outer);
        }

		@Override
		public void onCompletion(MediaPlayer mp) {
			if (wave1 != null) wave1.clearAnimation();
			if (wave2 != null) wave2.clearAnimation();
			// Passing false restores the base image name, not the A variant, after the second clip
			// ends.
			setImageViewDuringSoundsPlaying(outer.get().getContext(), false);
		}
	}

	/**
	 * Set by showPopup and read by the static completion listeners to stop the animations.
	 */
	private static View wave1;
	private static View wave2;

	/**
	 * Static so the first player's completion listener can start player2. onStop nulls both after
	 * release.
	 */
	private static MediaPlayer player;
	private static MediaPlayer player2;
	/**
	 * Reassigned by showPopup and by the speaker click handler each time an image is decoded.
	 */
	private static InputStream is;

	/**
	 * Assigned in showPopup once an image stream opens. setImageViewDuringSoundsPlaying writes
	 * into it without checking, so the A/B swap depends on showPopup having loaded an image first.
	 */
	private static ImageView answerImage;
	/**
	 * Reset to false in onStart and set to true only from SetPreparedListener. It decides whether
	 * showPopup and the speaker handler touch the player.
	 */
	private boolean isVoiceFilePrepared;

	/**
	 * When true, buttons use drawables that carry their own label and the text views are hidden.
	 * When false, the "_e" drawables are used with localized text laid over them.
	 */
	private boolean isSelectedJapanese;

	public TrainingAnswerDialog(Context context) {
		super(context);
		isVoiceFile2 = false;
		// The stored language falls back to LangConf's default language when the "select_lang" key
		// is absent.
		SharedPreferences mPrefs = this.getContext().getSharedPreferences("grammer", Context.MODE_PRIVATE);
		lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());

        // The cast requires the context to be a BaseActivity; any other context throws
        // ClassCastException.
        BaseActivity activity = (BaseActivity)context;
		mManager = LocalizationManager.getInstance(activity);
	}

	/**
	 * Sets neither lang nor mManager, so the localized strings used by updateContentView have no
	 * lookup when the dialog is built this way.
	 */
	public TrainingAnswerDialog(Context context, int theme) {
		super(context, theme);
	}

	public TrainingAnswerDialog(Context context, TrainingAnswerDialogListener listener) {
		super(context);
		isVoiceFile2 = false;
		SharedPreferences mPrefs = this.getContext().getSharedPreferences("grammer", Context.MODE_PRIVATE);
		lang = mPrefs.getString("select_lang", LangConf.getDefalutLang().getLanguage());

        BaseActivity activity = (BaseActivity)context;
		mManager = LocalizationManager.getInstance(activity);

		// Overwrites the static listener for all instances, not only this one.
		mListener = listener;
	}

	/**
	 * Like the theme constructor, this leaves lang and mManager unset.
	 */
	public TrainingAnswerDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.dialog_training_answer);

		Window window = getWindow();
		// MATCH_PARENT with a transparent background lets the layout cover the whole screen
		// without the default dialog frame.
		window.setLayout(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


		View correctAskBtn = findViewById(R.id.btn_answer_dialog_ask);
		// The ask button and the incorrect-case show button both open the popup through the same
		// listener.
		correctAskBtn.setOnClickListener(new PopupAnswerListener(this));

		View correctNextBtn = findViewById(R.id.btn_answer_dialog_next);
		correctNextBtn.setOnClickListener(new NextTrainingListener(this));

		View incorrectOnceMoreBtn = findViewById(R.id.btn_answer_dialog_once_more);
		incorrectOnceMoreBtn.setOnClickListener(new OnceMoreTrainingListener(this));

		View dialogCloseBtn = findViewById(R.id.btn_answer_dialog_close);
		dialogCloseBtn.setOnClickListener(new DialogCloseListener(this));


		View popupCancelBtn = findViewById(R.id.btn_answer_dialog_voice_cancel);
		popupCancelBtn.setOnClickListener(new PopupCancelListener(this));

		View incorrectHyoujiBtn = findViewById(R.id.btn_answer_dialog_incorrect_hyouji);
		incorrectHyoujiBtn.setOnClickListener(new PopupAnswerListener(this));
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Applies the visibility rules to every view. For example, isPopup=false with isCorrect=true
	 * shows the correct image plus the ask and next buttons, and hides both the incorrect views
	 * and the popup. Setting isPopup=true hides the whole result layout and shows the popup views
	 * instead.
	 */
	private void updateContentView() {
		View popupLayout = findViewById(R.id.layout_answer_dialog_popup);
		popupLayout.setVisibility(popupVisible());

		View nonpopupLayout = findViewById(R.id.layout_answer_dialog_result);
		nonpopupLayout.setVisibility(isPopup ? View.GONE : View.VISIBLE);

		ImageView correctImage = (ImageView) findViewById(R.id.img_answer_dialog_correct);
		correctImage.setVisibility(correctVisible());

		FrameButtonPlus correctAskBtn = (FrameButtonPlus) findViewById(R.id.btn_answer_dialog_ask);
		TextView correctAskTextView = (TextView)findViewById(R.id.txt_answer_dialog_ask);

		// Strings are fetched by identifier through LocalizationManager for the stored language
		// only in the non-Japanese branches.
		if (isSelectedJapanese()) {
			correctAskBtn.setBackgroundResource(R.drawable.btn_correct_kiku_j);
			correctAskBtn.setVisibility(correctVisible());

			correctAskTextView.setVisibility(View.GONE);
		}else{
			correctAskBtn.setBackgroundResource(R.drawable.btn_correct_kiku_e);
			correctAskBtn.setVisibility(correctVisible());

			correctAskTextView.setText(getLocalizedResourceString("95"));
			correctAskTextView.setVisibility(correctVisible());
		}

		View correctNextBtn = findViewById(R.id.btn_answer_dialog_next);
		correctNextBtn.setVisibility(correctVisible());

		ImageView incorrectImage = (ImageView) findViewById(R.id.img_answer_dialog_incorrect);
		incorrectImage.setVisibility(incorrectVisible());

		View incorrectOnceMoreBtn = findViewById(R.id.btn_answer_dialog_once_more);
		incorrectOnceMoreBtn.setVisibility(incorrectVisible());

		ImageView incorrectKotobaImage = (ImageView) findViewById(R.id.img_answer_dialog_incorrect_kotoba);
		TextViewAutoResizeFont incorrectKotobatext = (TextViewAutoResizeFont)findViewById(R.id.txt_answer_dialog_incorrect_kotoba);

		if (isSelectedJapanese()) {
			incorrectKotobaImage.setImageResource(R.drawable.img_incorrect_kotoba);
			incorrectKotobaImage.setVisibility(incorrectVisible());

			incorrectKotobatext.setVisibility(View.GONE);
		} else {
			incorrectKotobaImage.setVisibility(View.GONE);

			incorrectKotobatext.setText(getLocalizedResourceString("97"));
			incorrectKotobatext.setVisibility(incorrectVisible());
		}

		FrameButtonPlus incorrectAnswerBtn = (FrameButtonPlus) findViewById(R.id.btn_answer_dialog_incorrect_hyouji);
		TextView incorrectAnswerBtnText = (TextView)findViewById(R.id.txt_answer_dialog_incorrect_hyouji);

		if (isSelectedJapanese()) {
			incorrectAnswerBtn.setBackgroundResource(R.drawable.btn_incorrect_hyouji);
			incorrectAnswerBtn.setVisibility(incorrectVisible());

			incorrectAnswerBtnText.setVisibility(View.GONE);
		} else {
			incorrectAnswerBtn.setBackgroundResource(R.drawable.btn_incorrect_hyouji_e);
			incorrectAnswerBtn.setVisibility(incorrectVisible());

			incorrectAnswerBtnText.setText(getLocalizedResourceString("96"));
			incorrectAnswerBtnText.setVisibility(incorrectVisible());
		}

		TextView popupTitleTextView = (TextView)findViewById(R.id.txt_answer_dialog_title);
		popupTitleTextView.setText(getLocalizedResourceString("182"));
		popupTitleTextView.setVisibility(popupVisible());

		ImageView popupAnswerImage = (ImageView) findViewById(R.id.img_answer_dialog_popup);
		popupAnswerImage.setVisibility(popupVisible());


		ImageView popupSpeakerImg = (ImageView) findViewById(R.id.img_answer_dialog_speaker);
		popupSpeakerImg.setVisibility(popupVisible());

		ImageView popupWave1 = (ImageView) findViewById(R.id.img_answer_dialog_wave1);
		ImageView popupWave2 = (ImageView) findViewById(R.id.img_answer_dialog_wave2);
		popupWave1.setVisibility(popupVisible());
		popupWave2.setVisibility(popupVisible());

		FrameButtonPlus popupCancelBtn = (FrameButtonPlus) findViewById(R.id.btn_answer_dialog_voice_cancel);
		TextView popupCancelTextView = (TextView)findViewById(R.id.txt_answer_dialog_voice_cancel);

		if (isSelectedJapanese()) {
			popupCancelBtn.setBackgroundResource(R.drawable.btn_play_cancel);
			popupCancelBtn.setVisibility(popupVisible());

			popupCancelTextView.setVisibility(View.GONE);
		} else {
			popupCancelBtn.setBackgroundResource(R.drawable.btn_play_cancel_e);
			popupCancelBtn.setVisibility(popupVisible());

			popupCancelTextView.setText(getLocalizedResourceString("98"));
			popupCancelTextView.setVisibility(popupVisible());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The dialog starts on the result layout. The popup appears only when the code below
		// reaches showPopup; an early return leaves the result visible.
		isPopup = false;
		updateContentView();

		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setOnPreparedListener(new SetPreparedListener(this));
		// This completion listener chains to player2 when a second clip is set up, or stops the
		// waves otherwise.
		player.setOnCompletionListener(new CancelPopupOnCompletionListener(this));
		setVoiceFilePrepared(false);

		AssetFileDescriptor fd = null;
		FileInputStream fis = null;
		FileInputStream fis2 = null;


		String fileName = null;
		isVoiceFile2 = false;
		isSwitchImageFile = false;

		// Example: "q12a.png" gives "q12a_A.png" and "q12a_B.png". A name without "a.png" yields
		// variants equal to the base name.
		imageFileNameA = getImageFileName().replace(iRegex, iStr1);
		imageFileNameB = getImageFileName().replace(iRegex, iStr2);

		// With no voice name, no audio is set up and showPopup is not reached, so only the result
		// layout is shown.
		if (voiceFileName == null) {
			LogUtil.w("voice filename is null.");
			return;
		}

		if (voiceFileName2 != null) {
			File voicefile = new File(getContext().getFilesDir(), "sounds/" + voiceFileName);
			File voicefile2 = new File(getContext().getFilesDir(), "sounds/" + voiceFileName2);

			// Both clips must already exist in the files directory; promotion mode never uses the
			// two-clip sequence.
			if(!TopActivity.sIsPromotion && voicefile.exists() && voicefile2.exists()) {
				isVoiceFile2 = true;
			}
		}
		// without a usable second voice file, the single-file variant is played
		if (!isVoiceFile2) {
			// Example: "q12i.mp3" becomes "q12a.mp3", the single-clip variant of the same answer.
			if (voiceFileName.contains("i.mp3")) {
				voiceFileName = voiceFileName.replace("i.mp3", "a.mp3");
			}
		}

		File imagefileA = new File(getContext().getFilesDir(), "images/" + imageFileNameA);
		File imagefileB = new File(getContext().getFilesDir(), "images/" + imageFileNameB);

		if (imagefileA.exists() && imagefileB.exists()) {
			isSwitchImageFile = true;
		}

		// Promotion audio comes from assets as a slice of the packaged file (start offset and
		// length) and is prepared asynchronously. SetPreparedListener then marks it prepared and
		// calls showPopup again, which starts playback.
		if (TopActivity.sIsPromotion) {
			try {
				fd = this.getContext().getAssets().openFd("sounds/training_promotion/" + getVoiceFileName());
				if (fd != null) {
					player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
					LogUtil.v("voice filename = " + fileName);
				} else {
					LogUtil.w("fd is null. name = " + getVoiceFileName());
					return;
				}
			} catch (IllegalArgumentException e) {
				LogUtil.e("failed load voice file. file = " + fileName, e);
				return;
			} catch (IllegalStateException e) {
				LogUtil.e("failed load voice file. file = " + fileName, e);
				return;
			} catch (IOException e) {
				LogUtil.e("failed load voice file. file = " + fileName, e);
				return;
			} finally {
				if (fd != null) {
					try {
						fd.close();
					} catch (IOException e) {
						LogUtil.e("failed load voice file. file = " + fileName, e);
						return;
					}
				}
			}

			// Not reached when setting the data source failed, because each catch returns first.
			player.prepareAsync();
		} else {
			// Files-directory audio is prepared synchronously and started right here, before
			// showPopup runs.
			try {
				fis = new FileInputStream(new File(this.getContext().getFilesDir(), "sounds/" + voiceFileName).getAbsolutePath());
				FileDescriptor fd2 = fis.getFD();

				player.setDataSource(fd2);
				player.prepare();

				if(isVoiceFile2) {
					// player2 is prepared in advance but not started;
					// CancelPopupOnCompletionListener starts it once the first clip finishes.
					player2 = new MediaPlayer();
					player2.setAudioStreamType(AudioManager.STREAM_MUSIC);
					player2.setOnPreparedListener(new SetPreparedListener(this));
					player2.setOnCompletionListener(new CancelPopupOnCompletionListener2(this));


					fis2 = new FileInputStream(new File(this.getContext().getFilesDir(), "sounds/" + voiceFileName2).getAbsolutePath());

					FileDescriptor fd3 = fis2.getFD();
					player2.setDataSource(fd3);
					player2.prepare();
				}

				player.start();
				LogUtil.v("voice filename = " + voiceFileName);
			} catch (IllegalArgumentException e) {
				LogUtil.e("failed load voice file. file = " + voiceFileName, e);
				return;
			} catch (IllegalStateException e) {
				LogUtil.e("failed load voice file. file = " + voiceFileName, e);
				return;
			} catch (IOException e) {
				LogUtil.e("failed load voice file. file = " + voiceFileName, e);
				return;
			} finally {
				// Both streams are closed whether loading succeeded or failed. Close errors are
				// only logged and do not stop the method.
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						LogUtil.e("failed load voice file. file = " + voiceFileName, e);
					}
				}

				if(fis2 != null) {
					try {
						fis2.close();
					} catch (IOException e) {
						LogUtil.e("failed load voice file. file = " + voiceFileName, e);
					}
				}
			}
		}

		// Reached on every successful path of both branches. In promotion mode this first call
		// runs before the player is prepared, so it only sets up the image and animations.
		showPopup();
	}

	/**
	 * Waves are cleared and hidden and the players released so that no sound or animation outlives
	 * the dialog.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		View view1 = findViewById(R.id.img_answer_dialog_wave1);
		View view2 = findViewById(R.id.img_answer_dialog_wave2);

		// Clearing animations here stops the wave views from animating while the dialog is off
		// screen.
		view1.clearAnimation();
		view1.setVisibility(View.GONE);
		view2.clearAnimation();
		view2.setVisibility(View.GONE);

		if (player != null) {
			player.release();
		}
		// Nulling the static references lets later code tell that the players are released.
		player = null;

		if (player2 != null) {
			player2.release();
		}
		player2 = null;

		if (mSoundPool != null) {
			mSoundPool.release();
		}
		mSoundPool = null;
	}

	/**
	 * Reached through PopupAnswerListener, so reopening the popup reloads the image and restarts
	 * the waves.
	 */
	private void onClickAsk(View v) {
		showPopup();
	}

	/**
	 * This can run more than once per showing: from onStart, from the prepared callback and from
	 * the ask buttons. Each call reloads the first image, restarts both wave animations and
	 * installs a new speaker click handler.
	 */
	private void showPopup() {
		isPopup = true;

		// The flag is only set true by SetPreparedListener. With synchronous prepare() it stays false,
		// so the voice is started only by onStart itself.
		if (isVoiceFilePrepared()) {
			player.start();
		} else {
			LogUtil.i("not yet loaded voice file.");
		}
		updateContentView();

		String fileName = null;
		is = null;
		
		// Returning here happens before the try, so its finally never runs and the waves and
		// speaker stay unset.
		if (imageFileName == null) {
			LogUtil.w("image filename is null.");
			return;
		}

		try {
			// 最初に表示する画像
			fileName = getImageFileName();
			
			// With both variants present, the popup opens on the A image; the first player's
			// completion later swaps in B.
			if (isSwitchImageFile) {
				fileName = imageFileNameA;
			}

			if (TopActivity.sIsPromotion) {
				is = this.getContext().getAssets().open("images/training_promotion/" + fileName);
			} else {
				is = new FileInputStream(new File(this.getContext().getFilesDir(), "images/" + fileName).getAbsolutePath());
			}
			if (is != null) {
				answerImage = (ImageView) findViewById(R.id.img_answer_dialog_popup);
				answerImage.setImageBitmap(BitmapFactory.decodeStream(is));

				LogUtil.v("image filename = " + fileName);
			} else {
				LogUtil.w("fd is null. name = " + getImageFileName());
				return;
			}

		} catch (IllegalArgumentException e) {
			LogUtil.e("failed load image file. file = " + fileName, e);
		} catch (IllegalStateException e) {
			LogUtil.e("failed load image file. file = " + fileName, e);
		} catch (IOException e) {
			LogUtil.e("failed load image file. file = " + fileName, e);
		} finally {
			// the wave animation and speaker are set up even when the image could not be loaded
			final Animation waveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.training_dialog_wave);
			final Animation rightWaveAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.training_dialog_wave_right);
			wave1 = findViewById(R.id.img_answer_dialog_wave1);
			wave2 = findViewById(R.id.img_answer_dialog_wave2);
			final ImageView speakerImg = (ImageView) findViewById(R.id.img_answer_dialog_speaker);

			waveAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Only acts if the popup is still showing when the left wave animation ends.
					// It then puts the "_e" drawable and the text for identifier "181" on the
					// cancel button, whatever the language flag.
					if (isPopup) {
						FrameButtonPlus popupCancelBtn = (FrameButtonPlus) findViewById(R.id.btn_answer_dialog_voice_cancel);
						TextView popupCancelTextView = (TextView)findViewById(R.id.txt_answer_dialog_voice_cancel);

						popupCancelBtn.setBackgroundResource(R.drawable.btn_play_cancel_e);
						popupCancelBtn.setVisibility(View.VISIBLE);

						popupCancelTextView.setText(getLocalizedResourceString("181"));
						popupCancelTextView.setVisibility(View.VISIBLE);
					}
				}

			});

			// start your animation
			wave1.startAnimation(waveAnimation);
			wave1.setVisibility(View.VISIBLE);
			wave2.startAnimation(rightWaveAnimation);
			wave2.setVisibility(View.VISIBLE);
			speakerImg.setVisibility(View.VISIBLE);
			speakerImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Replay from the start: the first player is rewound only when marked
					// prepared, while player2 is rewound whenever a second clip exists, so the
					// sequence restarts from clip one.
					if (isVoiceFilePrepared()) {
						if (player.isPlaying()) {
							player.pause();
							player.seekTo(0);
						}
					}
					if (isVoiceFile2) {
						player2.pause();
						player2.seekTo(0);
					}

					try {
						// The first image is reloaded so a replay that had switched to B starts
						// again on A, or on the base image without variants.
						if (TopActivity.sIsPromotion) {
							is = getContext().getAssets().open("images/training_promotion/" + imageFileName);
						} else {
							if (isSwitchImageFile) {
								is = new FileInputStream(new File(getContext().getFilesDir(), "images/" + imageFileNameA).getAbsolutePath());
							} else {
								is = new FileInputStream(new File(getContext().getFilesDir(), "images/" + imageFileName).getAbsolutePath());
							}
						}
						answerImage.setImageBitmap(BitmapFactory.decodeStream(is));
					} catch (Exception e) {
						LogUtil.e("failed load image file. file = " + imageFileName, e);
						// If the image cannot be opened, the replay is abandoned before the player
						// and waves restart.
						return;
					}

					player.start();
					wave1.startAnimation(waveAnimation);
					wave2.startAnimation(rightWaveAnimation);

					FrameButtonPlus popupCancelBtn = (FrameButtonPlus) findViewById(R.id.btn_answer_dialog_voice_cancel);
					TextView popupCancelTextView = (TextView)findViewById(R.id.txt_answer_dialog_voice_cancel);

					// Restores the cancel button's language-specific look, undoing the change the
					// animation end listener may have made.
					if (isSelectedJapanese()) {
						popupCancelBtn.setBackgroundResource(R.drawable.btn_play_cancel);
						popupCancelBtn.setVisibility(popupVisible());

						popupCancelTextView.setVisibility(View.GONE);
					} else {
						popupCancelBtn.setBackgroundResource(R.drawable.btn_play_cancel_e);
						popupCancelBtn.setVisibility(popupVisible());

						popupCancelTextView.setText(getLocalizedResourceString("98"));
						popupCancelTextView.setVisibility(popupVisible());
					}

				}
			});

			// Closes the stream opened in the try above. The click handler's later reassignments
			// of the static field are not covered by this close.
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtil.e("failed load image file. file = " + fileName, e);
				return;
			}
		}
	}

	@SuppressWarnings("unused")
	private void cancelPopup() {
		isPopup = false;

		if(this.isVoiceFilePrepared()) {
			if (player.isPlaying()){
				player.pause();
				player.seekTo(0);
			}
		}

		updateContentView();
		View view = findViewById(R.id.img_answer_dialog_wave1);
		view.clearAnimation();
		View view2 = findViewById(R.id.img_answer_dialog_wave2);
		view2.clearAnimation();
	}

	/**
	 * Forwards to the owning activity's footer next button, so that activity's own click logic
	 * advances the exercise. Owners other than BasePatternActivity are only logged.
	 */
	private void nextTraining() {
		Activity activity = this.getOwnerActivity();
		if (activity instanceof BasePatternActivity) {
			BasePatternActivity basePatternActivity = (BasePatternActivity)activity;
			ImageButton footerNextButton = (ImageButton)basePatternActivity.findViewById(R.id.button_footer_next);
			footerNextButton.performClick();
		} else {
			LogUtil.w("unknown base activity class. activity = " + activity);
		}
	}

	/**
	 * Same pattern as nextTraining, using the footer undo button.
	 */
	private void onceMoreTraining() {
		Activity activity = this.getOwnerActivity();
		if (activity instanceof BasePatternActivity) {
			BasePatternActivity basePatternActivity = (BasePatternActivity)activity;
			ImageButton footerUndoButton = (ImageButton)basePatternActivity.findViewById(R.id.button_footer_undo);
			footerUndoButton.performClick();
		} else {
			LogUtil.w("unknown base activity class. activity = " + activity);
		}
	}

	public boolean isCorrect() {
		return isCorrect;
	}

	/**
	 * Writes the static field, so the value is shared by every instance.
	 */
	public void setCorrect(boolean isCorrect) {
		this.isCorrect = isCorrect;
	}

	public String getVoiceFileName() {
		return voiceFileName;
	}

	public void setVoiceFileName(String voiceFileName) {
		this.voiceFileName = voiceFileName;
	}
	
	public String getVoiceFileName2() {
		return voiceFileName2;
	}

	public void setVoiceFileName2(String voiceFileName2) {
		this.voiceFileName2 = voiceFileName2;
	}

	public static String getImageFileName() {
		return imageFileName;
	}

	/**
	 * Writes the static field through this, so the last value set applies to all instances.
	 */
	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}

	public boolean isVoiceFilePrepared() {
		return isVoiceFilePrepared;
	}

	public void setVoiceFilePrepared(boolean isVoiceFilePrepared) {
		this.isVoiceFilePrepared = isVoiceFilePrepared;
	}

	public boolean isSelectedJapanese() {
		return isSelectedJapanese;
	}

	public void setIsSelectedJapanese(boolean isSelectedJapanese) {
		this.isSelectedJapanese = isSelectedJapanese;
	}

	/**
	 * Chooses the B variant after the first clip finishes, or the base name otherwise. It reads
	 * only from the files directory, which fits because the two-clip sequence is never used in
	 * promotion mode. Errors only print a stack trace and leave the current image in place.
	 */
	private static void setImageViewDuringSoundsPlaying(Context context, boolean isFinishedFirstSound) {
		InputStream is = null;
		String fileName;
		if (isFinishedFirstSound) {
			// Example: with base "q12a.png" the true case loads "q12a_B.png".
			fileName = getImageFileName().replace(iRegex, iStr2);
		} else {
			fileName = getImageFileName();
		}

		try {
			is = new FileInputStream(new File(context.getFilesDir(), "images/" + fileName).getAbsolutePath());

			if (is != null) {
				answerImage.setImageBitmap(BitmapFactory.decodeStream(is));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				LogUtil.e("");
			}
		}
	}

	/**
	 * The identifier is a key into LocalizationManager's message resources for the stored
	 * language.
	 */
	private String getLocalizedResourceString(String identifier) {
		return mManager.getLocalizedMessageResource(identifier, lang);
	}

	/**
	 * Exactly one of the popup, correct and incorrect groups is visible at a time: the popup when
	 * isPopup, otherwise correct or incorrect according to isCorrect.
	 */
	private int popupVisible(){
		return isPopup ? View.VISIBLE : View.GONE;
	}
	private int correctVisible(){
		return !isPopup && isCorrect ? View.VISIBLE : View.GONE;
	}
	private int incorrectVisible(){
		return !isPopup && !isCorrect ? View.VISIBLE : View.GONE;
	}
    /**
     * Used by both the ask button and the incorrect-case show button; both lead to onClickAsk.
     */
    private static final class PopupAnswerListener implements View.OnClickListener {

        private WeakReference<TrainingAnswerDialog> outer;

        public PopupAnswerListener(TrainingAnswerDialog outer) {
            this.outer = new WeakReference<TrainingAnswerDialog>(outer);
        }

        @Override
        public void onClick(View v) {
            TrainingAnswerDialog dialog = outer.get();
            if (dialog != null) {
                dialog.onClickAsk(v);
            }
        }
    }
}
