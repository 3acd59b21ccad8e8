/*
 * Runs a step-by-step demo on two parallel arrays of three image views. The try button enables the
 * play and shuffle buttons. Each shuffle loads the pictures, example text and step image for the
 * current step, then slides the views vertically. Play speaks the clip for the current step. The
 * step index mCount selects entry k from three parallel six-item arrays and advances by one per
 * shuffle, wrapping from 5 to 0. Slide distances are measured once from the laid-out views in
 * onWindowFocusChanged. A view's attached Animation serves as its busy marker for both starting
 * and blocking slides.
 */
package com.garrebex.vlj_common.ezoeshiki;

import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_common.view.FrameButtonPlus;
import com.garrebex.vlj_g_b1.R;

/**
 * Holds the step state shared by the click handlers, the player callbacks and the slide code,
 * which all run on the main thread; only the short sleeps run elsewhere.
 */
public class HierarchicalStructureFragment extends CommonFragment {

	// ‘S•¶‚Ì—áı‹^‚Ì•¶Í
	private int[] examples = {
			R.string.example1,
			R.string.example2,
			R.string.example3,
			R.string.example4,
			R.string.example5,
			R.string.example0
	};

	// ‘S•¶‚Ì—áı‹^‚Ì‰æ‘œ
	private int[] mCountImage = {
			R.drawable.img_kouzou_count_2,
			R.drawable.img_kouzou_count_3,
			R.drawable.img_kouzou_count_4,
			R.drawable.img_kouzou_count_5,
			R.drawable.img_kouzou_count_6,
			R.drawable.img_kouzou_count_1
	};

	// ‘S•¶‚Ì—áı‹^‚Ì‰¹º
	private int[] mResource = {
			R.raw.jyubako_tutorial1,
			R.raw.jyubako_tutorial2,
			R.raw.jyubako_tutorial3,
			R.raw.jyubako_tutorial4,
			R.raw.jyubako_tutorial5,
			R.raw.jyubako_tutorial6
	};

	// ‚Q‚Â–Ú‚Ìã‚Ì”’u‚«ê‚ÌÀ•WH
	private int DOWN2 = 0;

	// ‚Q‚Â–Ú‚Ìã‚Ì”’u‚«ê‚ÌÀ•WH
	private int DOWN = 0;

	// ‚Q‚Â–Ú‚Ì‰º‚Ì”’u‚«ê‚ÌÀ•WH
	private int UP2 = 0;

	// ‚Q‚Â–Ú‚Ì‰º‚Ì”’u‚«ê‚ÌÀ•WH 
	private int UP = 0;

	// ÀsŒ»İƒe[ƒuƒ‹‚ÉÚ“®‚³‚¹‚é‚½‚ß‚Ì‰æ‘œî•ñ‚ğ•Û‚·‚é”z—ñ
	private static ImageView[] y0Row = new ImageView[3];
	/**
	 * Static, so these arrays are shared by every instance and each onCreateView overwrites their
	 * three slots; changeAnimation always moves index i of y0Row and of y1Row by the same
	 * distance.
	 */
	private static ImageView[] y1Row = new ImageView[3];

	// ÀsŒ»İ‚Ì‰æ‘œî•ñ
	private ImageView strImg00;
	private ImageView strImg01;
	private ImageView strImg02;
	private ImageView strImg10;
	private ImageView strImg11;
	private ImageView strImg12;

	// ‘S•¶‚Ì‚PŒ‚ØœŠÖŒW‚Ì—áı‹^‚Ì•¶Í
	private TextView exampleText;

	// ‰¹ºÄ¶ƒ{ƒ^ƒ“
	private ImageView playButton;

	// ƒVƒƒƒbƒtƒ‹ƒ{ƒ^ƒ“
	private ImageView shuffleButton;

	// Œ»İŠK‘w
	private ImageView mCountView;

	// MediaPlayer
	private MediaPlayer mPlayer;

	/**
	 * Nulled by taskKiller after cancelling, so a second taskKiller call does nothing.
	 */
	private AnimationaTask animationTask;

	// 1‰ñ–Ú‚Ìƒ‹[ƒvŠÅ—¹ƒtƒ‰ƒO
	private boolean mFirstFlag = false;

	// ‰Šúˆ—ŠÀ—¹ƒtƒ‰ƒO
	private boolean mStartFlag = false;

	// ‚â‚Á‚Ä‚İ‚éˆ—ŠÅ—¹ƒtƒ‰ƒO
	private boolean mTryFlag = false;

	// •ÏX‰ñ”
	private int mCount = 0;

	// ƒnƒ“ƒhƒ‰
	Handler mHandler = new Handler();

	/**
	 * Binds the six images into the row arrays, wires the buttons and fills the labels from the
	 * fragment arguments; getArguments() is dereferenced without a check, so arguments must be set
	 * before the view is created.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		// ƒŒƒCƒAƒEƒg‚Ìw’è
		View view = inflater.inflate(R.layout.fragment_hierarchical_structure, null);

		// ‰æ‘œî•ñæ“¾
		strImg00 = (ImageView) view.findViewById(R.id.strImg00);
		strImg01 = (ImageView) view.findViewById(R.id.strImg01);
		strImg02 = (ImageView) view.findViewById(R.id.strImg02);
		strImg10 = (ImageView) view.findViewById(R.id.strImg10);
		strImg11 = (ImageView) view.findViewById(R.id.strImg11);
		strImg12 = (ImageView) view.findViewById(R.id.strImg12);

		y0Row[0] = strImg00;
		y0Row[1] = strImg01;
		y0Row[2] = strImg02;

		y1Row[0] = strImg10;
		y1Row[1] = strImg11;
		y1Row[2] = strImg12;

		// ‘S•¶‚Ì—áı‹^‚Ì•¶Íæ“¾
		exampleText = (TextView) view.findViewById(R.id.strTxtExample);

		// ‰¹ºÄ¶ƒ{ƒ^ƒ“æ“¾
		playButton = (ImageView) view.findViewById(R.id.strBtnPlay);
		// Stays disabled until the try button's handler enables both play and shuffle.
		playButton.setEnabled(false);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				playVoice();
			}
		});

		// ƒVƒƒƒbƒtƒ‹ƒ{ƒ^ƒ“æ“¾
		shuffleButton = (ImageView) view.findViewById(R.id.strBtnShuffle);
		shuffleButton.setEnabled(false);
		shuffleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Ignores the tap while any row image still has an animation attached, so a new
				// step cannot start in the middle of a slide.
				if (checkAnimation()) {
					// ƒVƒƒƒbƒtƒ‹‚ÌÄÏ®³
					changeAnimationInit();
					// changeAnimationInit has already set the pictures for step mCount; the slide
					// is posted to mHandler from another thread after 10 ms, so it runs as a later
					// message instead of inside this click, and only it advances mCount.
					new Thread(
							new Runnable() {
								@Override
								public void run() {
									SystemClock.sleep(10);
									mHandler.post(
											new Runnable() {
												@Override
												public void run() {
													changeAnimation();
												}
											});
								}
							}).start();
				}

			}
		});

		// ‹ó”’ƒBƒ_[
		final ImageView dummy = (ImageView) view.findViewById(R.id.strImgDummy);
		// The empty listener makes the overlay clickable, so it takes taps that would otherwise
		// reach the views beneath it until the try button hides it.
		dummy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Ì°Äª½ÄİØ½Ä
			}
		});

		// “Ë‚«‚Ì•¹“]‚İ
		final FrameLayout baloon = (FrameLayout) view.findViewById(R.id.strImgBaloon);
		baloon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Ì°Äª½ÄİØ½Ä
			}
		});

		// ‚â‚Á‚Ä‚İ‚éƒ{ƒ^ƒ“
		final FrameButtonPlus tryButton = (FrameButtonPlus) view.findViewById(R.id.strBtnTry);
		tryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Lets onPause know the buttons were enabled, so it may unlock them there.
				mTryFlag = true;

				playButton.setEnabled(true);
				shuffleButton.setEnabled(true);

				dummy.setVisibility(View.GONE);
				tryButton.setVisibility(View.GONE);
				baloon.setVisibility(View.GONE);

			}
		});

		// Œ»İŠK‘w
		mCountView = (ImageView) view.findViewById(R.id.strImgCount);

		// Hierarchical—p
		LinearLayout waku = (LinearLayout) view.findViewById(R.id.strLayoutImage);

		// Any lang other than "ja", null included, selects the English frame, as equals is called
		// on the literal.
		String lang = getArguments().getString("lang");
		int resId;
		if ("ja".equals(lang)) {
			resId = R.drawable.img_kouzou_waku_ja;
		} else {
			resId = R.drawable.img_kouzou_waku_en;
		}

		waku.setBackgroundResource(resId);

		// ğŒÀ•W
		TextView label = (TextView) view.findViewById(R.id.strTxtLabel);

		// “Ë‚«‚Ì•¹•¶Íæ“¾
		TextView baloonTextView = (TextView) view.findViewById(R.id.baloonTextView);
		baloonTextView.setText(getArguments().getString("baloonText"));

		label.setText(getArguments().getString("strTxt"));

		TextView textView1 = (TextView) view.findViewById(R.id.textView1);
		textView1.setText("( " + getArguments().getString("translation") + ")");

		TextView strBtnTryTextView = (TextView) view.findViewById(R.id.strBtnTryTextView);
		strBtnTryTextView.setText(getArguments().getString("strBtnTry"));
		return view;
	}

	/**
	 * Stops and resets the voice player.
	 */
	public void stopPlayer() {
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.reset();
		}
	}

	/**
	 * Plays the voice for the current step and locks the buttons until it ends.
	 */
	private void playVoice() {
		// Stopping halts any clip still playing; the old player is then released and replaced,
		// since each press creates a new player.
		stopPlayer();
		// The buttons stay locked until the completion listener fires; onPause unlocks them
		// otherwise, since a stopped player does not report completion.
		buttonLock();
		if (mPlayer != null) {
			mPlayer.release();
		}
		// mCount here is the step after the last shuffle: the first shuffle moves it from 0 to 1,
		// so a press after it plays mResource[1], and a press before any shuffle plays
		// mResource[0].
		mPlayer = MediaPlayer.create(getActivity(), mResource[mCount]);
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				buttonUnlock();
			}
		});
		mPlayer.start();
	}

	/**
	 * ƒ{ƒ^ƒ“Á‹
	 */
	private void buttonUnlock() {
		// 255 is full opacity and 60 the dimmed value set by buttonLock; both buttons always
		// change together.
		shuffleButton.setAlpha(255);
		shuffleButton.setEnabled(true);
		playButton.setAlpha(255);
		playButton.setEnabled(true);
	}

	/**
	 * ƒ{ƒ^ƒ“•s‰Â
	 */
	private void buttonLock() {
		shuffleButton.setAlpha(60);
		shuffleButton.setEnabled(false);
		playButton.setAlpha(60);
		playButton.setEnabled(false);
	}

	/**
	 * …•½-’¼ü‚Ì”æ¦‚Ì•ûŒü‚ÌŠî€‚É‚Í
	 * ‘Ê“x-’¼ü‚Ì”æ¦‚Ì•ûŒü‚ÌŠî€‚É‚Í
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs once, guarded by mStartFlag, because view tops are known only after layout; until
		// then all four offsets are 0 and a shuffle slides nothing. Example with tops 0, 100 and
		// 200 for strImg00, strImg01 and strImg02: DOWN2 = 201, DOWN = 100, UP2 = -200, UP = -101,
		// positive moving down and negative up.
		if (!mStartFlag) {
			DOWN2 = strImg02.getTop() - strImg00.getTop() + 1;
			DOWN = strImg02.getTop() - strImg01.getTop();
			UP2 = strImg00.getTop() - strImg02.getTop();
			UP = strImg00.getTop() - strImg01.getTop() - 1;
			mStartFlag = true;
		}
	}

	/**
	 * Activity‚Ìˆêæ~
	 */
	@Override
	public void onPause() {
		super.onPause();
		// Only after the try button, since before it play and shuffle stay disabled; this covers a
		// clip stopped below, whose completion listener then never runs.
		if (mTryFlag) {
			buttonUnlock();
		}
		// --- ‰¹ºÄ¶’âŽ~ ---
		stopPlayer();
		// --- ‰ğú ---
		taskKiller();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Nulled after release, so a later stopPlayer or playVoice sees no player instead of a
		// released one.
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * ƒAƒjƒ[ƒVƒ‡ƒ“‚Ìˆ—
	 */
	private void changeAnimationInit() {
		stopPlayer();
		LogUtil.v("changeAnimationInit mCount : " + mCount);
		// mCount is the step about to be shown, 0 to 5, before changeAnimation advances it; each
		// case puts the pictures in the order the coming slide expects and hides the one
		// second-row view it gives no new picture.
		switch (mCount) {
			case 0:
				// On the first shuffle the views still hold their layout pictures, so nothing
				// changes; once a full cycle has set mFirstFlag, step 0 sets its arrangement
				// again.
				if (mFirstFlag) {
					// 1“x–Ú—p‚É–ß‚·
					y0Row[0].setImageResource(R.drawable.img_kouzou_ashita);
					y0Row[1].setImageResource(R.drawable.img_kouzou_bus);
					y0Row[2].setImageResource(R.drawable.img_kouzou_gakkou);
					y1Row[1].setImageResource(R.drawable.img_kouzou_de);
					y1Row[2].setImageResource(R.drawable.img_kouzou_he);

					y1Row[0].setVisibility(View.INVISIBLE);
					y1Row[1].setVisibility(View.VISIBLE);
					y1Row[2].setVisibility(View.VISIBLE);

				}
				break;
			case 1:
				// ƒAƒjƒ[ƒVƒ‡ƒ“‚Ìæ“ª‚ÅØ‚è‘Ö‚¦
				y0Row[0].setImageResource(R.drawable.img_kouzou_ashita);
				y0Row[1].setImageResource(R.drawable.img_kouzou_gakkou);
				y0Row[2].setImageResource(R.drawable.img_kouzou_bus);
				y1Row[1].setImageResource(R.drawable.img_kouzou_he);
				y1Row[2].setImageResource(R.drawable.img_kouzou_de);

				y1Row[0].setVisibility(View.INVISIBLE);
				y1Row[1].setVisibility(View.VISIBLE);
				y1Row[2].setVisibility(View.VISIBLE);

				break;
			case 2:
				// ƒAƒjƒ[ƒVƒ‡ƒ“‚Ìæ“ª‚ÅØ‚è‘Ö‚¦
				y0Row[0].setImageResource(R.drawable.img_kouzou_gakkou);
				y0Row[1].setImageResource(R.drawable.img_kouzou_ashita);
				y0Row[2].setImageResource(R.drawable.img_kouzou_bus);
				y1Row[0].setImageResource(R.drawable.img_kouzou_he);
				y1Row[2].setImageResource(R.drawable.img_kouzou_de);

				y1Row[0].setVisibility(View.VISIBLE);
				y1Row[1].setVisibility(View.INVISIBLE);
				y1Row[2].setVisibility(View.VISIBLE);

				break;
			case 3:
				// ƒAƒjƒ[ƒVƒ‡ƒ“‚Ìæ“ª‚ÅØ‚è‘Ö‚¦
				y0Row[0].setImageResource(R.drawable.img_kouzou_gakkou);
				y0Row[1].setImageResource(R.drawable.img_kouzou_bus);
				y0Row[2].setImageResource(R.drawable.img_kouzou_ashita);
				y1Row[0].setImageResource(R.drawable.img_kouzou_he);
				y1Row[1].setImageResource(R.drawable.img_kouzou_de);

				y1Row[0].setVisibility(View.VISIBLE);
				y1Row[1].setVisibility(View.VISIBLE);
				y1Row[2].setVisibility(View.INVISIBLE);

				break;
			case 4:
				// ƒAƒjƒ[ƒVƒ‡ƒ“‚Ìæ“ª‚ÅØ‚è‘Ö‚¦
				y0Row[0].setImageResource(R.drawable.img_kouzou_bus);
				y0Row[1].setImageResource(R.drawable.img_kouzou_ashita);
				y0Row[2].setImageResource(R.drawable.img_kouzou_gakkou);
				y1Row[0].setImageResource(R.drawable.img_kouzou_de);
				y1Row[2].setImageResource(R.drawable.img_kouzou_he);

				y1Row[0].setVisibility(View.VISIBLE);
				y1Row[1].setVisibility(View.INVISIBLE);
				y1Row[2].setVisibility(View.VISIBLE);

				break;
			case 5:
				// ƒAƒjƒ[ƒVƒ‡ƒ“‚Ìæ“ª‚ÅØ‚è‘Ö‚¦
				y0Row[0].setImageResource(R.drawable.img_kouzou_bus);
				y0Row[1].setImageResource(R.drawable.img_kouzou_gakkou);
				y0Row[2].setImageResource(R.drawable.img_kouzou_ashita);
				y1Row[0].setImageResource(R.drawable.img_kouzou_de);
				y1Row[1].setImageResource(R.drawable.img_kouzou_he);

				y1Row[0].setVisibility(View.VISIBLE);
				y1Row[1].setVisibility(View.VISIBLE);
				y1Row[2].setVisibility(View.INVISIBLE);

				break;
			default:
				break;
		}

		// —áı‹^‚Ì•¶ÍAŠK‘w‚Ì‰æ‘œİ’è
		exampleText.setText(getText(examples[mCount]));
		// Entry k of examples, mCountImage and mResource all belong to step k, so the three arrays
		// must keep the same order and length.
		mCountView.setImageResource(mCountImage[mCount]);

	}

	/**
	 * Slides the images for step mCount and advances it. The post-increment switches on the old
	 * value, so step k leaves mCount at k + 1. Step 5 instead resets it to 0 and sets mFirstFlag
	 * so the next changeAnimationInit rebuilds step 0. For example, step 0 moves index 1 down by
	 * DOWN and index 2 up by UP.
	 */
	private void changeAnimation() {

		LogUtil.v("changeAnimation mCount : " + (mCount + 1));
		switch (mCount++) {
			case 0:
				moveTarget(y0Row[1], 0, DOWN);
				moveTarget(y1Row[1], 0, DOWN);
				moveTarget(y0Row[2], 0, UP);
				moveTarget(y1Row[2], 0, UP);
				break;
			case 1:
				moveTarget(y0Row[0], 0, DOWN);
				moveTarget(y1Row[0], 0, DOWN);
				moveTarget(y0Row[1], 0, UP);
				moveTarget(y1Row[1], 0, UP);
				break;
			case 2:
				moveTarget(y0Row[1], 0, DOWN);
				moveTarget(y1Row[1], 0, DOWN);
				moveTarget(y0Row[2], 0, UP);
				moveTarget(y1Row[2], 0, UP);
				break;
			case 3:
				// Step 3 moves index 0 by DOWN2, the whole first-to-last distance plus one, while
				// indices 1 and 2 each move up by UP.
				moveTarget(y0Row[0], 0, DOWN2);
				moveTarget(y1Row[0], 0, DOWN2);
				moveTarget(y0Row[1], 0, UP);
				moveTarget(y1Row[1], 0, UP);
				moveTarget(y0Row[2], 0, UP);
				moveTarget(y1Row[2], 0, UP);
				break;
			case 4:
				moveTarget(y0Row[1], 0, DOWN);
				moveTarget(y1Row[1], 0, DOWN);
				moveTarget(y0Row[2], 0, UP);
				moveTarget(y1Row[2], 0, UP);
				break;
			case 5:
				moveTarget(y0Row[0], 0, DOWN);
				moveTarget(y1Row[0], 0, DOWN);
				moveTarget(y0Row[1], 0, DOWN);
				moveTarget(y1Row[1], 0, DOWN);
				// Step 5 moves index 2 up by UP2, the whole last-to-first distance, while indices
				// 0 and 1 each move down by DOWN.
				moveTarget(y0Row[2], 0, UP2);
				moveTarget(y1Row[2], 0, UP2);
				mCount = 0;
				mFirstFlag = true;
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true when none of the row images is currently animating.
	 */
	private boolean checkAnimation() {
		// Any attached animation counts as busy; moveTarget clears it at the end of a slide, or at
		// once for hidden views, so this is true again after every slide has finished.
		boolean result = true;
		for (int i = 0; i < 3; i++) {
			if (y0Row[i].getAnimation() != null) {
				result = false;
				break;
			}
			if (y1Row[i].getAnimation() != null) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * ƒAƒjƒ[ƒVƒ‡ƒ“‚ğ“®‚©‚µÀs
	 */
	protected void moveTarget(final View target, final int dx, final int dy) {
		// A view already animating is left where it is, so calls made during a slide do not stack
		// moves.
		if (target.getAnimation() == null) {
			// •ÏXÏ®³‚°‚½À•W
			final int fromX = target.getLeft();
			final int fromY = target.getTop();

			// ‚‚³x‚³H¨“–‚½‚éæ‚ÌÀ•W
			final int toX = fromX + dx;
			final int toY = fromY + dy;

			// ƒAƒjƒ[ƒVƒ‡ƒ“İ’è
			final TranslateAnimation anim = new TranslateAnimation(fromX, toX, fromY, toY);
			anim.setAnimationListener(new TranslateAnimation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				// Laying the view out at the target keeps the move after the animation ends;
				// clearing the animation lets checkAnimation and later moveTarget calls treat the
				// view as idle.
				@Override
				public void onAnimationEnd(Animation animation) {
					// Û‚°‚½Àt‚è‚ÉˆÚ“®‚·‚é
					target.layout(toX, toY, toX + target.getWidth(), toY + target.getHeight());
					// •K‚¸O‚·
					target.setAnimation(null);
				}
			});
			anim.setDuration(300);
			// à‚ÉØ‚è‚Ö¦
			target.layout(0, 0, target.getWidth(), target.getHeight());
			// A view that is not visible is placed at the target at once instead of animating, so
			// it never holds an animation.
			if (target.getVisibility() == View.VISIBLE) {
				LogUtil.v("animation : ON");
				// ƒAƒjƒ[ƒVƒ‡ƒ“À•s
				target.startAnimation(anim);
			} else {
				LogUtil.v("animation : OFF");
				target.layout(toX, toY, toX + target.getWidth(), toY + target.getHeight());
				target.setAnimation(null);
			}
		}
	}

	/**
	 * ƒ^ƒXƒN“¦g†
	 */
	private void taskKiller() {
		// Safe to call when no task exists; cancel(true) also interrupts the sleeping background
		// thread.
		if (animationTask != null) {
			animationTask.cancel(true);
			animationTask = null;
		}
	}

	/**
	 * Waits 20 ms off the main thread, then runs changeAnimation on the main thread in
	 * onPostExecute, which AsyncTask skips once the task is cancelled.
	 */
	private class AnimationaTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(final Void... params) {
			SystemClock.sleep(20);
			return null;
		}

		@Override
		protected void onPostExecute(final Void result) {
			changeAnimation();
		}
	}

}
