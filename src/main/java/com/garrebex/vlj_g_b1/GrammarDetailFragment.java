/*
 * Shows one page of a grammar scene inside a pager. onCreateView finds a scene and page layout by
 * resource name, builds a frame list for AnimationHelper, sets the page arrows and status image,
 * and wires table buttons to voice clips. The scene comes from the static
 * GrammarSelectionActivity.sSceneNo and the visible page from LearningDetailActivity.sCurrentPage.
 * Each page starts a thread that watches the static isAnimetionStart flag and, while its page is
 * current, posts a wave overlay on or off through the handler. changeAnimationState starts or
 * stops the frame animation; onPause, onDestroyView and onDestroy stop sound, the thread and the
 * animation.
 */
package com.garrebex.vlj_g_b1;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garrebex.vlj_common.util.AnimationHelper;
import com.garrebex.vlj_common.view.ImageButtonPlus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The constructor with arguments is what the pager uses; the suppression keeps lint from
 * rejecting it.
 */
@SuppressLint("ValidFragment")
public class GrammarDetailFragment extends Fragment {

	/**
	 * Set by the three-argument constructor, then replaced in onCreateView by the activity, so the
	 * default constructor can leave it null until the view exists.
	 */
	private Context mContext;
	/**
	 * Page index: 0, 1 and 2 pick the suffix "a", "b" and "c", the arrows, the status image and
	 * the voice clips. It is restored from the "PAGE" argument in onCreateView.
	 */
	private int mPageCount = 0;
	/**
	 * Only one player exists at a time: playVoice releases the previous one before creating the
	 * next, onPause stops and resets it, and onDestroy releases it.
	 */
	private MediaPlayer mPlayer;
	/**
	 * Static, so every page instance shares it; only the thread of the current page acts on it.
	 * Within this class it is only cleared, in onPause.
	 */
	public static volatile boolean isAnimetionStart = false;
    /**
     * Static and volatile, so a write from any thread is seen by every page's polling thread
     * without locking; once it is true, each loop ends on its next check.
     */
    public static volatile boolean isActivityEnd = false;
	/**
	 * Drives the frame animation on the picture view; it is created in onCreateView, switched by
	 * changeAnimationState, and stopped and dropped in onDestroy.
	 */
	private AnimationHelper mHelper;
	/**
	 * Carries the polling thread's view changes to the handler's thread; the default constructor
	 * makes one on the creating thread, while the other constructor takes the caller's.
	 */
	private Handler mHandl = null;
	/**
	 * Resolved by name at runtime; getIdentifier gives 0 when no layout has that name.
	 */
	private int mLayoutId;
	/**
	 * Kept only so onDestroyView can interrupt the thread started in onCreateView.
	 */
	private Thread mAnimationThread;

	/**
	 * The FragmentManager re-creates a page through this constructor; the page is then read back
	 * from the arguments, and the context is the activity's.
	 */
	public GrammarDetailFragment () {
		mHandl = new Handler();
	}

	public GrammarDetailFragment (Context context, int pageCount, Handler handl) {
		mPageCount = pageCount;
		mContext = context;
		mHandl = handl;
		// The page goes into the arguments under "PAGE" because onCreateView reads it from there.
		// This lets an instance re-created through the default constructor behave the same.
		Bundle bundle = new Bundle();
		bundle.putInt("PAGE", pageCount);
		setArguments(bundle);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reading the page back from the arguments, not from the field, covers both constructors.
		mPageCount = getArguments().getInt("PAGE");
		mContext = getActivity();
		View view = inflater.inflate(R.layout.fragment_grammer_detail, null);

		FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayoutScene);
		LayoutInflater inflaterInclude = (LayoutInflater) getActivity().getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// Layout name is "include_scene" + (scene + 1) + page suffix; for example, sSceneNo 0 and
		// page 1 give "include_scene1b".
		mLayoutId = getResources().getIdentifier("include_scene" + (GrammarSelectionActivity.sSceneNo + 1) + getSuffix(mPageCount), "layout", getActivity().getPackageName());
		RelativeLayout include = (RelativeLayout)inflaterInclude.inflate(mLayoutId, null);

		// 背景差し替え
		include.setBackgroundResource(getResources().getIdentifier("img_learndetail_bgwaku", "drawable", getActivity().getPackageName()));
		// The scene layout is added to frameLayoutScene, so findViewById on the returned view also
		// finds its children, including the table buttons used by setVoices.
		frameLayout.addView(include);

		@SuppressWarnings("deprecation")
		final ImageView imgPicture = (ImageView)view.findViewById(R.id.pagerImgPicture);
		@SuppressWarnings("deprecation")
		final ImageView imgStatus = (ImageView)view.findViewById(R.id.pagerImgStatus);
		final ImageView imgPreview = (ImageView)view.findViewById(R.id.grammerDetailPreview);
		imgPreview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both arrows move the shared pager of LearningDetailActivity by one page rather
				// than changing this fragment.
				LearningDetailActivity.viewPager.arrowScroll(View.FOCUS_LEFT);

			}
		});
		final ImageView imgNext = (ImageView)view.findViewById(R.id.grammerDetailNext);
		imgNext.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LearningDetailActivity.viewPager.arrowScroll(View.FOCUS_RIGHT);

			}
		});


		// アニメーション設定
		Resources r = getResources();
		String pkgName = getActivity().getPackageName();

		// Collects up to four numbered frames. For sSceneNo 1, page 0 and i 3, the name is
		// "ill_bv1_d2_learn_d_scean2a03", because %02d pads i to two digits. Only names that
		// resolve to an id above 0 are kept, so missing frames are skipped, not added as 0.
		List<Integer> drawables = new ArrayList<Integer>();
		int id;
		for (int i = 1; i < 5; i++) {
			String name = String.format(
					Locale.getDefault(), 
					"ill_bv1_d2_learn_d_scean%1$d%2$s%3$02d",
					GrammarSelectionActivity.sSceneNo + 1,
					getSuffix(mPageCount),
					i);
			id = r.getIdentifier(name, "drawable", pkgName);
			if (id > 0) {
				drawables.add(id);
			}
		}

		// With no numbered frames, a single unnumbered image such as "ill_bv1_d2_learn_d_scean2a"
		// is tried; if that is missing too, the helper gets an empty list.
		if (drawables.isEmpty()) {
			String name = String.format(
					Locale.getDefault(), 
					"ill_bv1_d2_learn_d_scean%1$d%2$s",
					GrammarSelectionActivity.sSceneNo + 1,
					getSuffix(mPageCount));
			id = r.getIdentifier(name, "drawable", pkgName);
			if (id > 0) {
				drawables.add(id);
			}
		}

		// The helper is only built here; changeAnimationState starts it once the pager reports
		// this page.
		mHelper = new AnimationHelper(imgPicture, drawables);

		// The first page hides the left arrow and the last hides the right arrow. Any page outside
		// 0 to 2 keeps the layout's defaults for the arrows and status image.
		switch (mPageCount) {
			case 0:
				imgPreview.setVisibility(View.INVISIBLE);
				imgNext.setVisibility(View.VISIBLE);
				imgStatus.setImageResource(R.drawable.img_grammer_detail_page1);
				break;
			case 1:
				imgPreview.setVisibility(View.VISIBLE);
				imgNext.setVisibility(View.VISIBLE);
				imgStatus.setImageResource(R.drawable.img_grammer_detail_page2);
				break;
			case 2:
				imgPreview.setVisibility(View.VISIBLE);
				imgNext.setVisibility(View.INVISIBLE);
				imgStatus.setImageResource(R.drawable.img_grammer_detail_page3);
				break;
		}

		// アニメーション処理用
		final RelativeLayout grammerDetailWaveLayout = (RelativeLayout)view.findViewById(R.id.grammerDetailWaveLayout);
		// Starts in the idle look, hidden overlay and full opacity (255 on the 0 to 255 scale),
		// which is the same state the thread's off branch restores.
		grammerDetailWaveLayout.setVisibility(View.INVISIBLE);
		imgPicture.setAlpha(255);
		imgStatus.setAlpha(255);
		// Both animations are loaded once and reused each time the overlay is shown.
		final Animation waveAnimation = AnimationUtils.loadAnimation(mContext, R.anim.training_dialog_wave);
		final Animation rightWaveAnimation = AnimationUtils.loadAnimation(mContext, R.anim.training_dialog_wave_right);
		final ImageView wave1 = (ImageView)view.findViewById(R.id.grammerDetailWaveImgWave1);
		final ImageView wave2 = (ImageView)view.findViewById(R.id.grammerDetailWaveImgWave2);

		// Polls without sleeping until isActivityEnd is set or this view is destroyed; the fragment
		// itself never sets isActivityEnd. Each page's thread acts only
		// while its own page is current.
		final Thread animationThread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Remembers what this thread last posted, so each change of isAnimetionStart gives
				// one post, not one per pass. For example, false to true posts "show" once, and a
				// later return to false posts "hide" once.
				Boolean isAnimetion = false;
				while (!isActivityEnd && !Thread.currentThread().isInterrupted()) {
					// Only the page that matches sCurrentPage reacts; the other pages' threads
					// keep looping without posting.
					if (mPageCount == LearningDetailActivity.sCurrentPage) {
						if (isAnimetionStart && !isAnimetion) {
							// The views are changed only inside posted runnables, because Android
							// views must be touched on the thread that created them.
							mHandl.post(new Runnable() {

								@Override
								public void run() {
									grammerDetailWaveLayout.setVisibility(View.VISIBLE);
									// 128 dims the picture and status to about half opacity while
									// the waves play over them.
									imgPicture.setAlpha(128);
									imgStatus.setAlpha(128);

									wave1.startAnimation(waveAnimation);
									wave2.startAnimation(rightWaveAnimation);

								}
							});
	                        isAnimetion = true;
						} else if (!isAnimetionStart && isAnimetion) {
							// Reverse transition: restores full opacity, hides the overlay and
							// stops both wave animations.
							mHandl.post(new Runnable() {

								@Override
								public void run() {
									imgPicture.setAlpha(255);
									imgStatus.setAlpha(255);
									
									grammerDetailWaveLayout.setVisibility(View.INVISIBLE);
									wave1.clearAnimation();
									wave2.clearAnimation();
								}
							});
	                        isAnimetion = false;
						}
					}

				}
			}
		});
		// The reference is stored before start so onDestroyView can always reach it; interrupting
		// it and setting isActivityEnd are the only ways the loop ends.
		mAnimationThread = animationThread;
		animationThread.start();


		setVoices(view);

		return view;
	}

	/**
	 * 各シーンの各ページに音声を設定する。
	 * <p>各IDが無いものは音声なし。
	 * @param view
	 */
	private void setVoices(View view) {

		// Eight buttons are looked up, but only those named in the matching scene and page case
		// get a listener; the rest stay silent.
		ImageButtonPlus table11 = (ImageButtonPlus)view.findViewById(R.id.table11);
		ImageButtonPlus table21 = (ImageButtonPlus)view.findViewById(R.id.table21);
		ImageButtonPlus table12 = (ImageButtonPlus)view.findViewById(R.id.table12);
		ImageButtonPlus table22 = (ImageButtonPlus)view.findViewById(R.id.table22);
		ImageButtonPlus table42 = (ImageButtonPlus)view.findViewById(R.id.table42);
		ImageButtonPlus table13 = (ImageButtonPlus)view.findViewById(R.id.table13);
		ImageButtonPlus table23 = (ImageButtonPlus)view.findViewById(R.id.table23);
		ImageButtonPlus table43 = (ImageButtonPlus)view.findViewById(R.id.table43);


		// Clips are named grammar_SS_PP_NN, where SS is the scene + 1, PP is the page + 1 and NN
		// counts from 01 in the order the listeners are set. For example, scene 1, page 2, third
		// button gives grammar_02_03_03.
		switch(GrammarSelectionActivity.sSceneNo) {
		case 0:

			switch (mPageCount) {
			case 0:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_01_01);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_01_02);
					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_01_03);

					}
				});

				table42.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_01_04);
					}
				});
				break;
			case 1:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_02_01);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_02_02);
					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_02_03);

					}
				});

				table42.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_02_04);
					}
				});
				break;
			case 2:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_03_01);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_03_02);
					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_03_03);

					}
				});

				table42.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_01_03_04);
					}
				});
				break;
			}
			break;
		case 1:
			switch (mPageCount) {
			case 0:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_01_01);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_01_02);
					}
				});

				// Scenes 1 and 2 use up to seven buttons, including table21, table13, table23 and
				// table43, while scene 0 uses the same four (table11, 12, 22, 42) on every page.
				table21.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_01_03);

					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_01_04);
					}
				});

				table23.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_01_05);

					}
				});

				table43.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_01_06);
					}
				});
				break;
			case 1:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_02_01);
					}
				});

				table21.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_02_02);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_02_03);

					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_02_04);
					}
				});

				table42.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_02_05);
					}
				});
				break;
			case 2:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_03_01);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_03_02);
					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_03_03);
					}
				});

				table13.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_03_04);
					}
				});

				table23.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_03_05);

					}
				});

				table43.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_02_03_06);
					}
				});
				break;
			}

			break;
		case 2:
			switch (mPageCount) {
			case 0:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_01_01);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_01_02);
					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_01_03);

					}
				});

				table42.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_01_04);
					}
				});
				break;
			case 1:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_02_01);
					}
				});

				table21.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_02_02);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_02_03);

					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_02_04);
					}
				});

				table13.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_02_05);
					}
				});

				table23.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_02_06);
					}
				});

				table43.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_02_07);
					}
				});
				break;
			case 2:
				table11.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_03_01);
					}
				});

				table21.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_03_02);
					}
				});

				table12.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_03_03);

					}
				});

				table22.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_03_04);
					}
				});

				table13.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_03_05);
					}
				});

				table43.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(R.raw.grammar_03_03_06);
					}
				});
				break;
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
        // Clearing the shared flag makes the current page's thread post the restore branch on its
        // next pass, and stopping the player keeps a clip from playing on after the page is left.
        isAnimetionStart = false;

		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
			// reset returns the player to idle without freeing it; playVoice releases it before
			// making the next one.
			mPlayer.reset();
		}
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		// interrupt sets the flag the loop checks, so the thread ends on its next pass; clearing
		// the field makes a second call do nothing.
		if (mAnimationThread != null) {
			mAnimationThread.interrupt();
			mAnimationThread = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The player is released here, so no clip can be started through it once the fragment is
		// gone.
		if (mPlayer != null) {
			if (mPlayer.isPlaying()) {
                mPlayer.stop();
            }
			mPlayer.reset();
			mPlayer.release();
		}
		
		// Dropping the helper makes later changeAnimationState calls do nothing.
		if (mHelper != null) {
			mHelper.stopAnimation();
			mHelper = null;
		}

	}

	/**
	 * Maps page 0, 1 and 2 to "a", "b" and "c". Any other number leaves the suffix blank, so the
	 * names built from it carry no page letter.
	 */
	private String getSuffix(int number){
		String suffix = new String();

		switch (number) {
		case 0:
			suffix = "a";
			break;
		case 1:
			suffix = "b";
			break;
		case 2:
			suffix = "c";
			break;
		}

		return suffix;
	}

	/**
	 * Resetting and releasing the previous player before creating a new one means a tap cuts off
	 * any clip still playing. MediaPlayer.create returns a prepared player, so start can follow at
	 * once.
	 */
	private void playVoice(int resId) {
		if (mPlayer != null) {
			mPlayer.reset();
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(getActivity().getApplicationContext(),
				resId);
		mPlayer.start();
	}

	/**
	 * The caller passes a pager position: the matching page starts its frame animation and every
	 * other page stops its own. Before onCreateView or after onDestroy, mHelper is null and the
	 * call does nothing.
	 */
	public void changeAnimationState(int position) {
		if (mHelper != null) {
			if (position == mPageCount) {
				mHelper.startAnimation();
			} else {
				mHelper.stopAnimation();
			}
		}
	}

}
