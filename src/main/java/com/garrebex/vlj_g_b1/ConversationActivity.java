/*
 * Shows one two-line dialogue for the lesson chosen in GrammarSelectionActivity.sSceneNo. In
 * onCreate, setInformations picks two images, two texts and two raw audio clips. onResume relabels
 * the header, tabs and action buttons for Japanese or the other selected language each time the
 * screen returns. The listen button plays the first clip, then from its completion callback moves
 * the bold highlight and plays the second clip through the same mPlayer field. onPause releases
 * that player and clears the bold. Tapping a speech balloon opens ConversationDetailActivity on
 * page 0 or 1, and back returns to LessonSelectionActivity.
 */
package com.garrebex.vlj_g_b1;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;
import com.garrebex.vlj_g_b1.view.AdvertisementView;

/**
 * 会話文（STEP1）の画面
 */
public class ConversationActivity extends BaseActivity {
	private ImageView mConvImgMike;
	private ImageView mConvImgYamada;
	private TextView mWordMike;
	private TextView mWordYamada;
	/**
	 * The one player shared by playVoices, both completion callbacks and releasePlayer; it is null
	 * whenever nothing is held.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Raw resource ids of the two clips, filled by setInformations in onCreate, before the listen
	 * button can be pressed.
	 */
	private int mVoiceMike;
	private int mVoiceYamada;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_conversation);

		//会話文のボタンを制御
		FrameButtonPlus chBtnLeft = (FrameButtonPlus) findViewById(R.id.flamelayoutchBtnLeft);
		// The conversation tab is this screen, so it is drawn as selected and made inert; onResume
		// later swaps in the Japanese background when needed.
		chBtnLeft.setBackgroundResource(R.drawable.btn_kaiwabun_selected_e);
		chBtnLeft.setOnClickListener(null);
		chBtnLeft.setClickable(false);

		//学習項目へ移動するボタン
		FrameButtonPlus moveTrainingButton = (FrameButtonPlus) findViewById(R.id.convBtnMoveLearning);
		moveTrainingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(ConversationActivity.this, LearningActivity.class);

				startActivity(intent);
			}
		});
		// 音声再生ボタン
		FrameButtonPlus listenButton = (FrameButtonPlus) findViewById(R.id.convBtnListen);
		listenButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				playVoices();
			}
		});
		// 個別動画再生ボタン
		ImageButtonPlus learningBtnVideo = (ImageButtonPlus) findViewById(R.id.convBtnVideo);
		learningBtnVideo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Hands BaseActivity's openVideo the current lesson index, the same value
				// setInformations reads.
				openVideo(true, GrammarSelectionActivity.sSceneNo);
			}
		});

		mConvImgMike = (ImageView) findViewById(R.id.convImgMike);
		mConvImgYamada = (ImageView) findViewById(R.id.convImgYamada);
		mWordMike = (TextView) findViewById(R.id.convTxtMike);
		mWordYamada = (TextView) findViewById(R.id.convTxtYamada);

		// Must run after the four views above are looked up, because it writes into them and also
		// sets the two voice ids.
		setInformations();

		setTransitionLearning(ActivityTransition.RIGHT);
		setTransitionTraining(ActivityTransition.RIGHT);

		// 広告
		AdvertisementView adView = (AdvertisementView) findViewById(R.id.convAdView);
		adView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				Intent intent = new Intent(getApplicationContext(), LinkActivity.class);
				startActivity(intent);
			}
		});
	}

	@Override protected void onResume() {
		super.onResume();

		// ヘッダ
		TextViewAutoResizeFont headerTxtTitle =  (TextViewAutoResizeFont) findViewById(R.id.headerTxtTitle);
		// This runs on every resume, so the labels follow whatever isSelectedJapanese returns at
		// that moment, not only at creation.
		headerTxtTitle.setText(getLocalizedResourceString("51"));

		// 以下、ボタン関連

		TextView messageTxt = (TextView)findViewById(R.id.messageText);

		FrameButtonPlus chButtonLeft = (FrameButtonPlus) findViewById(R.id.flamelayoutchBtnLeft);
		FrameButtonPlus chButtonCentor = (FrameButtonPlus) findViewById(R.id.flamelayoutchBtnCentor);
		FrameButtonPlus chButtonRight = (FrameButtonPlus) findViewById(R.id.falamelayoutChBtnRight);

		TextView chBtnLeftText = (TextView) findViewById(R.id.chBtnLefttext);
		TextView chBtnCentorText = (TextView) findViewById(R.id.chBtnCentorText);
		TextView chBtnRightText = (TextView) findViewById(R.id.chBtnRightText);

		FrameButtonPlus convBtnSplit = (FrameButtonPlus) findViewById(R.id.convBtnSplit);
		TextView convBtnSplitText = (TextView) findViewById(R.id.convBtnSplitText);

		FrameButtonPlus listenButton = (FrameButtonPlus) findViewById(R.id.convBtnListen);
		TextView convBtnListenText = (TextView) findViewById(R.id.convBtnListenText);

		FrameButtonPlus moveTrainingButton = (FrameButtonPlus) findViewById(R.id.convBtnMoveLearning);
		TextView convBtnMoveLearningTextView = (TextView) findViewById(R.id.convBtnMoveLearningTextView);

		// In Japanese mode every label view is hidden and only the _j backgrounds and the title
		// image are shown; otherwise the _e backgrounds are used and each label is filled from a
		// localized string.
		if (isSelectedJapanese()){

			messageTxt.setText("");
			messageTxt.setBackgroundResource(R.drawable.img_talk_title);

			chButtonLeft.setBackgroundResource(R.drawable.btn_kaiwabun_selected_j);
			chButtonCentor.setBackgroundResource(R.drawable.btn_gakusyukoumoku_normal_j);
			chButtonRight.setBackgroundResource(R.drawable.btn_traning_normal_j);

			chBtnLeftText.setVisibility(View.GONE);
			chBtnCentorText.setVisibility(View.GONE);
			chBtnRightText.setVisibility(View.GONE);

			convBtnSplit.setBackgroundResource(R.drawable.btn_talk_analyze_j);
			convBtnSplitText.setVisibility(View.GONE);

			listenButton.setBackgroundResource(R.drawable.btn_talk_listen);
			convBtnListenText.setVisibility(View.GONE);

			moveTrainingButton.setBackgroundResource(R.drawable.btn_talk_learn_j);
			convBtnMoveLearningTextView.setVisibility(View.GONE);

		} else {

			messageTxt.setText(getLocalizedResourceString("52"));
			// 0 removes the title image that an earlier Japanese-mode resume may have left on this
			// view.
			messageTxt.setBackgroundResource(0);

			chButtonLeft.setBackgroundResource(R.drawable.btn_kaiwabun_selected_e);
			chButtonCentor.setBackgroundResource(R.drawable.btn_gakusyukoumoku_normal_e);
			chButtonRight.setBackgroundResource(R.drawable.btn_traning_normal_e);

			chBtnLeftText.setVisibility(View.VISIBLE);
			chBtnCentorText.setVisibility(View.VISIBLE);
			chBtnRightText.setVisibility(View.VISIBLE);

			chBtnLeftText.setText(getLocalizedResourceString("77"));
			chBtnCentorText.setText(getLocalizedResourceString("78"));
			chBtnRightText.setText(getLocalizedResourceString("79"));

			convBtnSplit.setBackgroundResource(R.drawable.btn_talk_analyze_e);
			convBtnSplitText.setVisibility(View.VISIBLE);
			convBtnSplitText.setText(getLocalizedResourceString("56"));

			listenButton.setBackgroundResource(R.drawable.btn_talk_listen_e);
			convBtnListenText.setVisibility(View.VISIBLE);
			convBtnListenText.setText(getLocalizedResourceString("55"));

			moveTrainingButton.setBackgroundResource(R.drawable.btn_talk_learn_e);
			convBtnMoveLearningTextView.setVisibility(View.VISIBLE);
			convBtnMoveLearningTextView.setText(getLocalizedResourceString("57"));

		}

	}

	@Override protected void onPause() {
		super.onPause();
		// Stopping audio and clearing the bold here stops a half-played dialogue from going on, or
		// staying highlighted, after the screen leaves.
		releasePlayer();

		mWordMike.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
		mWordYamada.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
	}

	/**
	 * プレイヤーの開放を行う
	 */
	private void releasePlayer() {
		// Stops, resets, then releases. An IllegalStateException from any step is only printed,
		// and finally still nulls the field, so the next playVoices starts from a fresh player.
		if (mPlayer != null) {
			try {
				if (mPlayer.isPlaying()) mPlayer.stop();
				mPlayer.reset();
				mPlayer.release();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} finally {
				mPlayer = null;
			}
		}
	}

	/**
	 * (会話文) 写真・テキスト・音声
	 */
	private void setInformations() {
		// case 0 is lesson 1 and case 1 is lesson 2; any other value, negatives included, falls to
		// the lesson 3 content. The Mike fields always hold the first speaker and the Yamada
		// fields the second, whoever the picture shows.
		switch (GrammarSelectionActivity.sSceneNo) {
		case 0: // 第1課
			mConvImgMike.setImageResource(R.drawable.img_kaiwabun_rinsan);
			mConvImgYamada.setImageResource(R.drawable.img_kaiwabun_marisan);
			mWordMike.setText("けさどこへいきましたか？");
			mWordYamada.setText("コンビニへいきました。");
			mVoiceMike = R.raw.talk_01_01;
			mVoiceYamada = R.raw.talk_01_02;
			break;

		case 1: // 第2課
			mConvImgMike.setImageResource(R.drawable.img_kaiwabun_yamadasan);
			mConvImgYamada.setImageResource(R.drawable.img_kaiwabun_nakamurasan);
			mWordMike.setText("きのうなにをたべましたか？");
			mWordYamada.setText("さかなとなっとうをたべました。");
			mVoiceMike = R.raw.talk_02_01;
			mVoiceYamada = R.raw.talk_02_02;
			break;

		default: // 第3課
			mConvImgMike.setImageResource(R.drawable.img_kaiwabun_annasan);
			mConvImgYamada.setImageResource(R.drawable.img_kaiwabun_marisan);
			mWordMike.setText("まいにちどこでべんきょうしますか？");
			mWordYamada.setText("としょかんでべんきょうします。");
			mVoiceMike = R.raw.talk_03_01;
			mVoiceYamada = R.raw.talk_03_02;
			break;
		}
	}

	@Override
	public void onClickBackBtn(View view) {
		/**
		 * インテントクリアの指定
		 * FLAG_ACTIVITY_CLEAR_TOP:途中のアクティビティを削除
		 */
		Intent intent = new Intent(this, LessonSelectionActivity.class);
		// CLEAR_TOP closes the activities above an existing LessonSelectionActivity in the task
		// instead of stacking a new one, and finish() then removes this screen as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		transitionAnimation(ActivityTransition.LEFT);
		finish();
	}

	/******************
	 * タブホストの互換
	 ******************/

	@Override
	public void onClickBack(View view) {
		onClickBackBtn(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key takes the same path as the header button. The view is null
			// here, which onClickBackBtn in this class does not read.
			onClickBackBtn(null);
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * マイクがクリックされた時の処理
	 *
	 * @param view
	 */
	public void onClickBaloonMike(View view) {

		Intent intent = new Intent(this, ConversationDetailActivity.class);
		// The start page is passed through this static field, which ConversationDetailActivity
		// reads in onCreate; 0 opens on the first speaker's page.
		ConversationDetailActivity.sCurrentPage = 0;
		startActivity(intent);

	}

	/**
	 * 山田さんがクリックされた時の処理
	 *
	 * @param view
	 */
	public void onClickBaloonYamada(View view) {

		Intent intent = new Intent(this, ConversationDetailActivity.class);
		// 1 opens the detail pager on the second speaker's page.
		ConversationDetailActivity.sCurrentPage = 1;
		startActivity(intent);

	}

	/**
	 * 音声の再生を行う(マイク)→(山田さん) (課によって音声変更)
	 */
	private void playVoices() {

		// The bold moves along with playback: it starts on the first line, the first completion
		// moves it to the second line, and the second completion clears it.
		mWordMike.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

		releasePlayer();

		// Any player from an earlier call has been released just above, so a new player is
		// created here for the first voice.
		mPlayer=MediaPlayer.create(getApplicationContext(),mVoiceMike);

			// Chaining through the completion listener plays the clips strictly one after the
			// other. releasePlayer drops the finished first player, and mPlayer is then reassigned
			// to the second one.
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override public void onCompletion(MediaPlayer mp) {
					mWordMike.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
					mWordYamada.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);

					// ここで一旦リセットする
					releasePlayer();
					// ここで山田さんの準備
					mPlayer = MediaPlayer.create(getApplicationContext(), mVoiceYamada);
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override public void onCompletion(MediaPlayer mp) {
							mWordYamada.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
							// The player is only reset, not released; it stays in mPlayer until
							// the next playVoices or onPause calls releasePlayer.
							mPlayer.reset();
						}
					});
					mPlayer.start();

				}
			});
			mPlayer.start();

	}

}
