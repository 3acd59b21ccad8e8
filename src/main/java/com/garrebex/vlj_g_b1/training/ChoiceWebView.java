/*
 * Makes a WebView that the user drags onto one of a set of answer views. On the first touch-down
 * it leaves its original parent and joins the activity's top layout at the same window position,
 * and it plays a scale-up animation. After a few move events it follows the finger, reporting hits
 * to an OnChoiceDropListener. On release it animates either onto the hit answer, tagging that
 * answer with its choice id, or back to its saved location and parent. Static flags shared by
 * every instance block overlapping drags, and a local "move_control" broadcast turns dragging on
 * or off.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.garrebex.vlj_common.util.LogUtil;
import com.garrebex.vlj_g_b1.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ChoiceWebView extends WebView {
    /**
     * Static, so every instance shares it and the most recently constructed choice's context wins;
     * the answer animation listener reads a device resource flag through it.
     */
    private static Context context;
    /**
     * Set once a drag passes the move threshold and cleared only by the end of a move or return
     * animation; because it is static, an ACTION_DOWN on any choice is ignored during that time.
     */
    public static boolean isMoving = false;
    /**
     * Guards the tap-without-drag return path, so a second ACTION_UP does not start another return
     * animation until a listener or the failure path clears it.
     */
    public static boolean isMoving2 = false;

	/**
	 * ACTION_MOVE events swallowed before dragging starts: with 3, the fourth move drives the
	 * counter to -1 and sets isMoving.
	 */
	private static final int PREVENT_MOVE_COUNT = 3;

	/**
	 * 現在配置されている回答View
	 */
	private View answeredView;

	public enum TransitionState {
		VISIBLE, INVISIBLE;
	}

	private static final long DURATION_ANIMATION_CHOICE = 250;

	/**
	 * Recorded only when the choice is not already in the root layout, so cancelAnswer can put it
	 * back where it started.
	 */
	private ViewGroup originalParent = null;
	private final static int TRANSITION_DURATION = 250;

	/**
	 * Says which end of the background TransitionDrawable is showing; it only changes while the
	 * transparent transition is enabled.
	 */
	private TransitionState transitionState = TransitionState.VISIBLE;
	/**
	 * Raw screen coordinates of the previous event, used to turn each move into a delta.
	 */
	private int prevX;
	private int prevY;
	private int choiceId;

	private int page;

	/**
	 * Cleared when a move animation is built and set when a move or return animation starts; moveChoice
	 * uses it to tell whether its combined animation actually began.
	 */
	public static boolean sAnimationStart;

	private ViewGroup.LayoutParams originalLayoutParams = null;
	/**
	 * Window position captured on the first unanswered ACTION_DOWN and never refreshed, so every
	 * later drag starts from that spot and returns to it.
	 */
	private int[] originalLocation = null;

	private OnChoiceDropListener dropListener;
	private List<View> allAnswerViews = new ArrayList<View>();
	private boolean isEnableTransparentTransition;
	private int preventMoveCount;

	public interface OnChoiceDropListener {
		public void onHitAnswer(ChoiceWebView choice, View answer);

		public void onHitCancelAnswer();

		public void onDropAnswer(ChoiceWebView choice, View answer);

		public void onDropInitialLocation(ChoiceWebView choice);
	}

	public ChoiceWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		ChoiceWebView.context = context;
	}

	@Override
	protected void onAttachedToWindow() {
		// Registration here is paired with the unregister in onDetachedFromWindow, so the receiver
		// only lives while the view is attached.
		super.onAttachedToWindow();
		// LocalBroadcastmanager
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(
				mMoveControlReceiver, new IntentFilter("move_control"));
	}

	@Override
	protected void onDetachedFromWindow() {
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMoveControlReceiver);
		super.onDetachedFromWindow();
	}

	public ChoiceWebView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChoiceWebView(Context context) {
		this(context, null);
	}

	/**
	 * A broadcast without the "isMove" extra also gives true, so only an explicit false disables
	 * dragging.
	 */
	protected boolean mIsMove = true;

	/**
	 * 回答を移動可能かを設定
	 */
	private BroadcastReceiver mMoveControlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ドラッグ可能か
			mIsMove = intent.getBooleanExtra("isMove", true);
		}
	};

	/**
	 * Every event is consumed while dragging is enabled, and only a disabled drag returns false to
	 * the caller.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 移動不可か
		if (!mIsMove) {
			return false;
		}

		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isMoving) {
				return true;
			}
			LogUtil.v("onTouch ACTION_DOWN: " + event);
			// An unanswered choice moves into the root layout using margins equal to its original
			// window position minus the root's. Example: original (40, 300), root at (0, 75) gives
			// margins 40 and 225, so it stays visually in place.
			if (!isAnswered()) {
				int[] choiceLocation = new int[2];
				getLocationInWindow(choiceLocation);

				ViewGroup parent = (ViewGroup) this.getParent();

				if (originalLocation == null) {
					originalLocation = choiceLocation;
				}

				// When the choice is already a child of the root layout, the saved parent and
				// params are left alone so they keep pointing at its first real parent.
				if (parent != getRootLayout(ChoiceWebView.this)) {
					originalLayoutParams = ChoiceWebView.this.getLayoutParams();
					originalParent = parent;
				}

				ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
						this.getWidth(), this.getHeight());
				int[] rootLayoutLocation = new int[2];
				ViewGroup rootLayout = getRootLayout(ChoiceWebView.this);
				rootLayout.getLocationInWindow(rootLayoutLocation);
				if (params instanceof RelativeLayout.LayoutParams) {
					((RelativeLayout.LayoutParams) params).leftMargin = originalLocation[0]
							- rootLayoutLocation[0];
					((RelativeLayout.LayoutParams) params).topMargin = originalLocation[1]
							- rootLayoutLocation[1];
				}
				parent.removeView(this);
				rootLayout.addView(this, params);
			} else {
				// An answered choice stays where it is and only fades its background back in.
				reverseBackgroundTransition();
			}

			preventMoveCount = PREVENT_MOVE_COUNT;
			int textLength = this.getWidth();
			Animation scaleAnimation = null;
			// Width under 120 loads the x6 lift animation; any other width, such as 130 or 400,
			// loads x3.
			if (textLength < 120) {
				scaleAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.drag_choice_text_x6);
			} else if (textLength < 150) {
				scaleAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.drag_choice_text_x3);
			}else{
				scaleAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.drag_choice_text_x3);
			}
			
			// モーション終了状態を維持
			scaleAnimation.setFillAfter(true);
			// スケール変更完了後に再度最新テキスト長を検知、その値に合致したスケールアニメーション実行
            scaleAnimation.setAnimationListener(new KeepChoiceTextScaleListener(this));
			this.startAnimation(scaleAnimation);
			prevX = x;
			prevY = y;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			LogUtil.v("onTouch ACTION_MOVE: " + event);
			preventMoveCount--;
			if(preventMoveCount<0) {
				isMoving=true;
			}
			// 動かなくてもtrueを返すことで、スクロールを抑制する
			if (!isMoving) {
				return true;
			}
			// Moves the view by the raw finger delta through layout() only, leaving its layout
			// params untouched.
			int left = getLeft() + (x - prevX);
			int top = getTop() + (y - prevY);

			layout(left, top, left + this.getWidth(), top + this.getHeight());
			// Hit-testing runs after every move, so the listener hears either a hit or a cancel
			// each frame.
			View hitAnswer = judgeHitAnswerView();
			if (dropListener != null) {
				if (hitAnswer != null) {
					dropListener.onHitAnswer(ChoiceWebView.this, hitAnswer);
				} else {
					dropListener.onHitCancelAnswer();
				}
			}

			prevX = x;
			prevY = y;

		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			LogUtil.v("onTouch ACTION_UP");
			// Untagging the previous answer first makes that answer free again for
			// judgeHitAnswerView below.
			removeAnsweredView();

			int textLength = this.getWidth();
			Animation scaleAnimation = null;
			if (textLength < 120) {
				scaleAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.drop_choice_text_x6);
			} else if (textLength < 150) {
				scaleAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.drop_choice_text_x3);
			}else{
				scaleAnimation = AnimationUtils.loadAnimation(getContext(),
						R.anim.drop_choice_text_x3);
			}
			

			// モーション終了状態を維持
			scaleAnimation.setFillAfter(true);
			// setAnimation only attaches the drop scale, so moveChoice finds it through
			// getAnimation and plays it together with the translate.
			this.setAnimation(scaleAnimation);
			
			if (isMoving) {
				View hitAnswer = judgeHitAnswerView();
				if (hitAnswer != null) {
					LogUtil.d("move answer location.");
					moveToAnswer(hitAnswer);
					setAnsweredChoiceId(hitAnswer, choiceId);
					setAnsweredView(hitAnswer);
					if (dropListener != null) {
						dropListener.onDropAnswer(this, hitAnswer);
					}
				} else {
					LogUtil.d("return initial location.");
					moveToInitialLocation();
					if (dropListener != null) {
						dropListener.onDropInitialLocation(this);
					}
				}
			} else {
				if(isMoving2){
					return true;
				}
				LogUtil.d("already answered. return initial location.");
				isMoving2=true;
				moveToInitialLocation();
				if (dropListener != null) {
					dropListener.onDropInitialLocation(this);
				}
			}
			preventMoveCount = PREVENT_MOVE_COUNT;

			prevX = x;
			prevY = y;
		}
		return true;
	}

	/**
	 * Holds the choice weakly so a pending animation does not keep the view alive. On end it
	 * writes the target into the layout params so the position survives later layout passes,
	 * starts the background fade and clears both static flags.
	 */
	private final static class ChoiceToAnswerAnimationListener implements
			Animation.AnimationListener {

		private WeakReference<ChoiceWebView> outerView;
		private int toX;
		private int toY;

		public ChoiceToAnswerAnimationListener(ChoiceWebView choice,
				int toX, int toY) {
			outerView = new WeakReference<ChoiceWebView>(choice);
			this.toX = toX;
			this.toY = toY;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			sAnimationStart = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtil.v("onAnimationEnd");
			// 回答移動アニメーション
			ChoiceWebView choice = outerView.get();
			if (choice != null) {
				boolean isNexus7 = context.getResources().getBoolean(R.bool.is_nexus7);
				// With this device-specific resource flag set, the view is laid 10 pixels lower
				// and its current top becomes the top margin instead of toY.
				if(isNexus7){
					choice.layout(toX,
							toY + 10, 
							toX + choice.getWidth(), 
							toY + choice.getHeight());
					 
				}
				// タッチイベント検知対象座標設定
				choice.setAnimation(null);

				ViewGroup.LayoutParams params = choice.getLayoutParams();
				if (params instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams p = ((RelativeLayout.LayoutParams) params);
					p.leftMargin = toX;
					p.topMargin = isNexus7 ? choice.getTop() : toY;
					choice.setLayoutParams(p);
				}

				choice.startBackgroundTransition();
				isMoving = false;
				isMoving2 = false;
			}
		}
	}

	/**
	 * On end it lays the view at its original coordinates, fades the background back in and clears
	 * both static flags. It also posts cancelAnswer so the move back to the original parent
	 * happens after this callback returns.
	 */
	private final static class ChoiceReturnAnimationListener implements
			Animation.AnimationListener {

		private WeakReference<ChoiceWebView> outerView;
		private int toX;
		private int toY;

		public ChoiceReturnAnimationListener(ChoiceWebView choice,
				int toX, int toY) {
			outerView = new WeakReference<ChoiceWebView>(choice);
			this.toX = toX;
			this.toY = toY;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			sAnimationStart = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtil.d("onAnimationEnd(toInitial)");
            final ChoiceWebView choice = outerView.get();
            if (choice != null) {

                new Handler().post(
                    new Runnable() {
                        @Override
                        public void run() {
                            choice.cancelAnswer();
                        }
                    }
                );


                choice.layout(
                        toX,
                        toY,
                        toX + choice.getWidth(),
                        toY + choice.getHeight());
                choice.setAnimation(null);
                choice.reverseBackgroundTransition();
                isMoving = false;
                isMoving2=false;
            }
		}
	}

	/**
	 * Layer 0 is the given background and layer 1 is transparent, so starting the transition fades
	 * the choice out. While the flag is set, the background must stay a TransitionDrawable,
	 * because later code casts it.
	 */
	public void setBackgroundDrawableWithTransparentTransition(Drawable background) {
		Drawable transparent = new ColorDrawable(Color.TRANSPARENT);
		Drawable[] drawables = new Drawable[] { background, transparent, };
		TransitionDrawable drawable = new TransitionDrawable(drawables);
		drawable.setCrossFadeEnabled(true);
		this.setBackgroundDrawable(drawable);

		isEnableTransparentTransition = true;
	}

	public void setAllAnswerView(View[] answerViews) {
		// Arrays.asList gives a fixed-size list backed by the given array.
		allAnswerViews = Arrays.asList(answerViews);
	}

	public void setOnChoiceDropListener(OnChoiceDropListener listener) {
		dropListener = listener;
	}

	public boolean isAnswered() {
		return answeredView != null;
	}

	/**
	 * Untags the answer, returns the view to its saved parent with its saved params, and resets
	 * the background at once, without animation.
	 */
	public void cancelAnswer() {
		removeAnsweredView();
		if (originalParent != null) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(this);
			originalParent.addView(this, originalLayoutParams);
		}
		// 選択肢背景を元に戻す
		if (isEnableTransparentTransition && transitionState == TransitionState.INVISIBLE) {
			TransitionDrawable drawable = (TransitionDrawable) this.getBackground();
			drawable.resetTransition();
			transitionState = TransitionState.VISIBLE;
		}
	}

	/**
	 * 選択肢IDを取得します。
	 */
	public int getChoiceId() {
		return choiceId;
	}

	/**
	 * 選択肢IDをセットします。
	 */
	public void setChoiceId(int choiceId) {
		this.choiceId = choiceId;
	}

	public TransitionState getTransitionState() {
		return transitionState;
	}

	private void setAnsweredView(View newAnswer) {
		answeredView = newAnswer;
	}

	private void removeAnsweredView() {
		setAnsweredChoiceId(answeredView, null);
		setAnsweredView(null);
	}

	/**
	 * Passing null clears the tag, which is what isAnswerAnswered checks to decide whether an
	 * answer is free.
	 */
	private void setAnsweredChoiceId(View answerView, Integer choiceId) {
		if(answerView != null) {
			answerView.setTag(R.id.tag_training_common_answer_choice_id, choiceId);
		}
	}

	/**
	 * First child of the window's content frame, which is the activity's top layout; dragged
	 * choices are added here with RelativeLayout params.
	 */
	private ViewGroup getRootLayout(View choice) {
		ViewGroup rootLayout = (ViewGroup) choice.getRootView()
				.findViewById(android.R.id.content);
		return (ViewGroup) rootLayout.getChildAt(0);
	}

	/**
	 * Returns the first visible, untagged answer in list order whose on-screen rectangle overlaps
	 * the choice's; intersect only changes the local answerRect.
	 */
	private View judgeHitAnswerView() {
		Rect choiceRect = new Rect();
		this.getGlobalVisibleRect(choiceRect);
		for (View answer : allAnswerViews) {
			boolean alreadyAnswered = isAnswerAnswered(answer);
			if (!alreadyAnswered) {
				if (answer.getVisibility() == View.VISIBLE) {
					Rect answerRect = new Rect();
					answer.getGlobalVisibleRect(answerRect);

					LogUtil.v("choiceRect = " + choiceRect + ", answerRect = " + answerRect);
					if (answerRect.intersect(choiceRect)) {
						return answer;
					}
				}
			}
		}
		return null;
	}

	private boolean isAnswerAnswered(View answer) {
		// An answer counts as taken if it carries either a choice id or a jubako id.
		return answer.getTag(R.id.tag_training_common_answer_choice_id) != null
				|| answer.getTag(R.id.tag_training_jubako_answer_jubako_id) != null;
	}

	/**
	 * ステータスバーの高さを計算
	 */
	private int calcStatusBarHeight(View v) {
		// The root layout's top edge in screen coordinates; subtracting it turns global rectangle
		// coordinates into root-layout coordinates.
		ViewGroup rootLayout = getRootLayout(v);
		Rect r = new Rect();
		rootLayout.getGlobalVisibleRect(r);
		return r.top;
	}

	private void moveToAnswer(View answer) {
		LogUtil.v("moveToAnswer");
		Rect answerRect = new Rect();
		answer.getGlobalVisibleRect(answerRect);

		int [] location = new int[2];
		answer.getLocationInWindow(location);

		WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int displayW = display.getWidth();

		float dpi = getResources().getDisplayMetrics().density;
		float rate = 1;
		// Rate scales the horizontal centering offset. Example: density 2, display width 720,
		// answer at x 400 makes 720 <= 800 true, so the rate is 0.5; an answer 200 wide and a
		// choice 100 wide then give an offsetX of (100 - 50) * 0.5 = 25. At low density a
		// left-half answer keeps rate 1.
		if (2 <= dpi) {
			// 高dpi
			if(displayW <= location[0] * 2){
				rate = 0.5f;
			}else{
				rate = 0.6f;
			}
		} else {
			// 低dpi
			if(displayW <= location[0] * 2){
				rate = 0.2f;
			}
		}

		// チョイスViewを回答Viewの中央付近に配置する
        int offsetX = (int) ((answer.getWidth()/2 - this.getWidth()/2) * rate);
      	int offsetY = answer.getHeight()/2 - this.getHeight()/2;
        
		int statusBarHeight = calcStatusBarHeight(this);
        moveChoice(this, answerRect.left + offsetX, answerRect.top + offsetY - statusBarHeight);
	}

	/**
	 * originalLocation is null if the choice was never picked up unanswered; the caught exception
	 * then clears isMoving2 so the next tap can try again.
	 */
	private void moveToInitialLocation() {
	    try {
	        int toX = originalLocation[0];
	        int toY = originalLocation[1] - calcStatusBarHeight(this);
	        moveChoice(this, toX, toY, new ChoiceReturnAnimationListener(this, toX, toY));
	    } catch (NullPointerException e) {
	        LogUtil.e("moveToInitialLocation: fail ");
	        e.printStackTrace();
	        isMoving2 = false;
	    }
	}

	private void moveChoice(ChoiceWebView choice, int toX, int toY) {
		moveChoice(choice, toX, toY, new ChoiceToAnswerAnimationListener(choice, toX,
				toY));
	}

	/**
	 * Translates by absolute pixels from the current left/top to the target. Example: fromX 40 and
	 * toX 200 give a delta of 160, over 250 ms, with the end state kept.
	 */
	private void moveChoice(final View choice, int toX, int toY, Animation.AnimationListener listener) {
		LogUtil.v("moveChoice: choice = " + choice);
		
		int fromX = choice.getLeft();
		int fromY = choice.getTop();
		LogUtil.d(String.format(
				"moveChoice: fromX = %d, toX = %d, fromY = %d, toY = %d",
				fromX, toX, fromY, toY));

		final TranslateAnimation animation = new TranslateAnimation(
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toX - fromX,
				Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toY - fromY);
		// Cleared here so the delayed check below can tell whether either listener's
		// onAnimationStart has fired yet.
		sAnimationStart = false;
		animation.setAnimationListener(listener);
		animation.setDuration(DURATION_ANIMATION_CHOICE);
		animation.setFillAfter(true);
		

		choice.layout(choice.getLeft(), choice.getTop(), choice.getLeft()
				+ choice.getWidth(), choice.getTop() + choice.getHeight());

		// A pending drop scale is played together with the translate; if neither has started 500
		// ms later, the translate is started alone so the listener still runs and resets the drag
		// flags.
		if(choice.getAnimation() != null) {
			AnimationSet set = new AnimationSet(true);
			set.addAnimation(choice.getAnimation());
			set.addAnimation(animation);

			choice.startAnimation(set);

			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					
					if (sAnimationStart == false) {
						choice.startAnimation(animation);
					}
					
				}
			}, 500);
		} else {

			choice.startAnimation(animation);
		}
		
	}

	/**
	 * Marking INVISIBLE lets reverseBackgroundTransition and cancelAnswer know there is a fade to
	 * undo.
	 */
	private void startBackgroundTransition() {
		// 選択肢背景の切替え
		if (isEnableTransparentTransition) {
			TransitionDrawable drawable = (TransitionDrawable) this.getBackground();
			drawable.startTransition(TRANSITION_DURATION);
			transitionState = TransitionState.INVISIBLE;
		}
	}

	private void reverseBackgroundTransition() {
		if (isEnableTransparentTransition) {
			TransitionDrawable drawable = (TransitionDrawable) this.getBackground();
			// Reverses only from INVISIBLE, so repeated calls do not toggle the background back
			// and forth.
			if (transitionState == TransitionState.INVISIBLE) {
				drawable.reverseTransition(TRANSITION_DURATION);
				transitionState = TransitionState.VISIBLE;
			}
		}
	}

	public void setPosition(int page) {
		this.page = page;
	}

	/**
	 * When the lift animation ends, it starts a holding "dragging" scale chosen from the choice's
	 * current width, using the same 120 threshold as the lift.
	 */
	public static final class KeepChoiceTextScaleListener implements
            Animation.AnimationListener {

        private WeakReference<ChoiceWebView> outerView;

        public KeepChoiceTextScaleListener(ChoiceWebView choice) {
            outerView = new WeakReference<ChoiceWebView>(choice);
        }

        public KeepChoiceTextScaleListener(View choice) {
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            ChoiceWebView choice = outerView.get();
            if (choice != null) {

                int textLength = choice.getWidth();

                Animation scaleAnimation = null;
                if (textLength < 120) {
                    scaleAnimation = AnimationUtils.loadAnimation(choice.getContext(),
                            R.anim.dragging_choice_text_x6);
                } else if (textLength < 150) {
                    scaleAnimation = AnimationUtils.loadAnimation(choice.getContext(),
                            R.anim.dragging_choice_text_x3);
                }else{
                    scaleAnimation = AnimationUtils.loadAnimation(choice.getContext(),
                            R.anim.dragging_choice_text_x3);
                }

                // モーション終了状態を維持
                scaleAnimation.setFillAfter(true);

                choice.startAnimation(scaleAnimation);
            }
        }
    }
}
