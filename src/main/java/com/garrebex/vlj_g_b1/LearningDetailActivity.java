/*
 * Shows three grammar pages in a swipeable pager with a page-indicator image and, only in
 * promotion mode, a listen button that plays the audio clip for the current scene and page. When a
 * page is selected or settles, the static sCurrentPage (and mPage on settle) is updated, the
 * indicator switches, and the adapter passes the current position to every fragment so each can
 * set its animation state. setInformations picks the clip from GrammarSelectionActivity.sSceneNo
 * and mPage and must run before playVoices. Playback state reaches the fragments through the
 * static flags GrammarDetailFragment.isAnimetionStart and isActivityEnd.
 */
package com.garrebex.vlj_g_b1;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_common.view.TextViewAutoResizeFont;
import com.garrebex.vlj_g_b1.common.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class LearningDetailActivity extends BaseActivity {

	/**
	 * Static, so its value outlives this instance; onWindowFocusChanged reads it and endProc
	 * resets it to 0.
	 */
	public static int sCurrentPage = 0;
	public static ViewPager viewPager;
	private GrammarDetailPagerAdapter mAdapter;

	/**
	 * Index of the settled page, updated only on SCROLL_STATE_SETTLING; it drives both the
	 * indicator image and the clip chosen in setInformations.
	 */
	private int mPage = 0;
	private int mVoiceId;
	private MediaPlayer mPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_learning_detail);

		// Cleared on every creation; endProc sets it back to true when the screen closes.
		GrammarDetailFragment.isActivityEnd = false;

		// viewPager
		viewPager = (ViewPager) findViewById(R.id.grDtViewPager);

		mAdapter = new GrammarDetailPagerAdapter(this,
				getSupportFragmentManager());
		viewPager.setAdapter(mAdapter);
		// With three pages, a limit of 3 keeps every fragment alive, so none is destroyed and
		// rebuilt while swiping.
		viewPager.setOffscreenPageLimit(3);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				sCurrentPage = position;

				// Tells all three fragments the new position, not just the visible one.
				mAdapter.changeAnimationState(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// SETTLING is reported after a swipe is released, when getCurrentItem already
				// returns the target page.
				if (state == ViewPager.SCROLL_STATE_SETTLING) {
					final ImageView status = (ImageView) findViewById(R.id.pagerImgStatus);

					// Page settled: update the page indicator
					sCurrentPage = mPage = viewPager.getCurrentItem();
					switch (mPage) {
					case 0:
						status.setImageResource(R.drawable.img_grammer_detail_page1);
						break;
					case 1:
						status.setImageResource(R.drawable.img_grammer_detail_page2);
						break;
					case 2:
						status.setImageResource(R.drawable.img_grammer_detail_page3);
						break;
					}

					// Stops the previous page's clip so it doesn't keep playing over the new page.
					if (mPlayer != null) {
						mPlayer.release();
					}
				}
			}
		});

		// Back Button
		ImageButton grDtBtnClose = (ImageButton) findViewById(R.id.grDtBtnClose);

		// Add interactions
		grDtBtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endProc();
			}
		});

		/* プロモンの場合のみ */
		if (TopActivity.sIsPromotion) {
			// Listen button
			FrameButtonPlus learnDetailListenButton = (FrameButtonPlus) findViewById(R.id.learnDetailListenButton);

			// Only attached in promotion mode; otherwise the button gets no click handler here.
			learnDetailListenButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// setInformations must come first, since playVoices plays whatever mVoiceId
					// holds.
					setInformations();
					playVoices();
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		setHeader(0, false, false, false, 0);

		TextViewAutoResizeFont headerTxtTitle = (TextViewAutoResizeFont)findViewById(R.id.headerTxtTitle);
		headerTxtTitle.setText(getLocalizedResourceString("70"));

		// Listen button
		FrameButtonPlus learnDetailListenButton = (FrameButtonPlus) findViewById(R.id.learnDetailListenButton);
		TextView learnDetailListenTextView = (TextView) findViewById(R.id.learnDetailListenTextView);

		// Japanese uses an image-only button, so the caption is emptied and removed from layout;
		// other languages get the "_e" drawable plus a caption from key "74".
		if (isSelectedJapanese())
		{
			learnDetailListenButton.setBackgroundResource(R.drawable.btn_talk_listen);
			learnDetailListenTextView.setText("");
			learnDetailListenTextView.setVisibility(View.GONE);
		}
		else
		{
			learnDetailListenButton.setBackgroundResource(R.drawable.btn_talk_listen_e);
			learnDetailListenTextView.setText(getLocalizedResourceString("74"));
			learnDetailListenTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (hasFocus) {
			// Re-applies the animation state for the current page whenever the window regains
			// focus.
			mAdapter.changeAnimationState(sCurrentPage);
		}
	}

	private void setInformations() {

		// Example: scene 1 on page 2 gives grammar_02_03; any scene other than 0 or 1 uses the 03
		// set, and a page outside 0–2 leaves mVoiceId unchanged.
		switch (GrammarSelectionActivity.sSceneNo) {
		case 0:
			switch (mPage) {
			case 0:
				mVoiceId = R.raw.grammar_01_01;
				break;
			case 1:
				mVoiceId = R.raw.grammar_01_02;
				break;
			case 2:
				mVoiceId = R.raw.grammar_01_03;
				break;
			}
			break;
		case 1:
			switch (mPage) {
			case 0:
				mVoiceId = R.raw.grammar_02_01;
				break;
			case 1:
				mVoiceId = R.raw.grammar_02_02;
				break;
			case 2:
				mVoiceId = R.raw.grammar_02_03;
				break;
			}
			break;
		default:
			switch (mPage) {
			case 0:
				mVoiceId = R.raw.grammar_03_01;
				break;
			case 1:
				mVoiceId = R.raw.grammar_03_02;
				break;
			case 2:
				mVoiceId = R.raw.grammar_03_03;
				break;
			}
			break;
		}
	}

	private void playVoices() {
		/* 再生ボタン処理 */
		if (mPlayer != null) {
			mPlayer.release();
		}

		// MediaPlayer.create builds a player that is already prepared, so start can be called
		// directly.
		mPlayer = MediaPlayer.create(getApplicationContext(), mVoiceId);

		// When the clip ends the player is reset and the animation flag cleared, so the fragments
		// stop animating.
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mPlayer.reset();
				GrammarDetailFragment.isAnimetionStart = false;
			}
		});
		mPlayer.start();
		// Set only after start, so fragments see the flag once audio is actually playing.
		GrammarDetailFragment.isAnimetionStart = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;

		switch (keyCode) {
		// The back key is consumed and routed through endProc, so it does the same cleanup as the
		// close button.
		case KeyEvent.KEYCODE_BACK: /* When back */
			ret = true;
			endProc();
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
			break;
		}

		return ret;
	}

	@Override
	protected void onPause() {
		super.onPause();

		if (mPlayer != null) {
	        // The finally block releases and nulls the player even if stop or reset throws
	        // IllegalStateException; the null lets later checks skip it.
	        try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
				mPlayer.reset();
	        } catch (IllegalStateException e) {
	            e.printStackTrace();
	        } finally {
	            mPlayer.release();
	            mPlayer = null;
	        }
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Usually already null here because onPause clears it first.
		if (mPlayer != null) {
	        try {
				if (mPlayer.isPlaying()) {
					mPlayer.stop();
				}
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
	 * Activityの終了処理
	 */
	public void endProc() {
		// Releases audio, resets the shared page and animation flags, and marks the activity as
		// ending for the fragments before finishing.
		if (mPlayer != null) {
			mPlayer.release();
		}

		LearningDetailActivity.sCurrentPage = 0;

		GrammarDetailFragment.isAnimetionStart = false;
		GrammarDetailFragment.isActivityEnd = true;
		LearningDetailActivity.this.finish();
	}

	/**
	 * Builds all three fragments up front and returns the same instances from getItem instead of
	 * creating new ones per call.
	 */
	public class GrammarDetailPagerAdapter extends FragmentStatePagerAdapter {

		private List<GrammarDetailFragment> mList = new ArrayList<GrammarDetailFragment>();

		public GrammarDetailPagerAdapter(Context context, FragmentManager fm) {
			super(fm);

			for (int i = 0; i < 3; i++) {
				mList.add(new GrammarDetailFragment(context, i, new Handler()));
			}
		}

		/**
		 * Goes through getItem, so it reaches the fragments held in mList whether or not the pager
		 * is showing them.
		 */
		public void changeAnimationState(int currentPosition) {
			for (int i = 0; i < getCount(); i++) {
				GrammarDetailFragment f = (GrammarDetailFragment) getItem(i);
				f.changeAnimationState(currentPosition);
			}
		}

		@Override
		public Fragment getItem(int i) {
			return mList.get(i);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

	}
}
