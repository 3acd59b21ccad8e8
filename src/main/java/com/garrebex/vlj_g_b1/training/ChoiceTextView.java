/*
 * A draggable choice, built on WebView, that the user drops onto one of a set of answer views. On
 * press, an unanswered choice is taken out of its parent and re-added to the root layout at the
 * same window position, then scaled up. After a few move events it follows the finger and reports
 * overlaps to an OnChoiceDropListener. On release it either snaps into the first free answer view
 * it overlaps, tagging that view with its choiceId, or animates back to its recorded start, after
 * which cancelAnswer puts it back in its original parent. The flags isMoving, isReturning and
 * animationStart, the last TranslateAnimation and a delayed fallback runnable tie the touch
 * handling to the animation listeners. A local "move_control" broadcast turns touch handling on or
 * off and must be unregistered through onDestroy.
 */
package com.garrebex.vlj_g_b1.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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

public class ChoiceTextView extends WebView {
	
	/**
	 * Length in milliseconds of every translate animation built by moveChoice, both into a slot
	 * and back to the start.
	 */
	private static final long DURATION_ANIMATION_CHOICE = 250;
	/**
	 * Move and up events that pass before a gesture counts as a drag. DOWN sets the count to 3 and
	 * each MOVE or UP subtracts one, so isMoving becomes true on the fourth such event, when the
	 * count reaches -1.
	 */
	private static final int PREVENT_MOVE_COUNT = 3;
	/**
	 * Cross-fade time in milliseconds for the background TransitionDrawable, in both directions.
	 */
	private static final int TRANSITION_DURATION = 250;
	
	private OnChoiceDropListener dropListener;
	private int choiceId;
	/**
	 * Answer view this choice currently sits in; null means unanswered. That view also carries
	 * this choice's id in its tag, so other choices skip it.
	 */
	private View answeredView;
	/**
	 * Parent and layout params saved before the view moves to the root layout; cancelAnswer uses
	 * them to put it back.
	 */
	private ViewGroup originalParent;
	private ViewGroup.LayoutParams originalLayoutParams = null;
	/**
	 * Window coordinates from the first press; the start point for every later return animation.
	 */
	private int[] originalLocation = null;
	private boolean isEnableTransparentTransition;
	/**
	 * Tracks whether the background transition has run to transparent, so start and reverse are
	 * not applied twice.
	 */
	private TransitionState transitionState = TransitionState.VISIBLE;
	/**
	 * Set once the drag threshold is passed and cleared only by an animation-end listener; while
	 * set, new presses are ignored.
	 */
	private boolean isMoving = false;
	private boolean isReturning = false;
	/**
	 * Set by the move listeners' onAnimationStart; callbackTimer checks it to see whether the
	 * combined animation really started.
	 */
	private boolean animationStart = false;
	private int page;
	private int prevX;
	private int prevY;
	
	/**
	 * Possible drop targets, checked in list order; setAllAnswerView replaces the whole list.
	 */
	private List<View> allAnswerViews = new ArrayList<View>();

	/**
	 * Latest translate animation from moveChoice, kept so callbackTimer can start it again on its
	 * own.
	 */
	private TranslateAnimation mTranslateAnimation;

	/**
	 * Controlled by the "move_control" broadcast; while false, onTouchEvent handles nothing.
	 */
	protected boolean mIsMove = true;
	public boolean mIsScaleUp = false;
	
	private Handler delayHandler = new Handler();
	//rootview中心に回答統合しないにするフラグ.
	private boolean flag = false;
	
	/**
	 * Reads the boolean extra "isMove", defaulting to true when it is absent.
	 */
	private BroadcastReceiver mMoveControlReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mIsMove = intent.getBooleanExtra("isMove", true);
		}
	};
	
	/**
	 * Fallback posted 500 ms after a combined animation is started: if no move listener has
	 * reported a start by then, it runs the translate alone so the choice still reaches its
	 * target.
	 */
	private Runnable callbackTimer = new Runnable() {
		public void run() {
			LogUtil.v("DD", "callbackTimer");
			if (!animationStart) {
				LogUtil.v("DD", "callbackTimer startAnimation : " + animationStart);
				startAnimation(mTranslateAnimation);
			}
		}
	};
	
	public ChoiceTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		flag = false;
		
		mIsScaleUp = false;
		isMoving = false;
		isReturning = false;
		animationStart = false;
		
		// Registration lasts until onDestroy unregisters the same receiver.
		LocalBroadcastManager.getInstance(context).registerReceiver(mMoveControlReceiver, new IntentFilter("move_control"));
	}
	
	public ChoiceTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ChoiceTextView(Context context) {
		this(context, null);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves the event unconsumed, so this view gets no further events of that
		// gesture.
		if (!mIsMove) {
			return false;
		}
	
		// Raw screen coordinates stay correct while the view is being re-laid out or moved to
		// another parent during the drag.
		int x = (int) event.getRawX();
		int y = (int) event.getRawY();
		LogUtil.v("touch","event.getAction() : " + event.getAction());
		// タッチした瞬間の処理
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (isMoving) {
				return true;
			}
			
			animationStart = false;
			LogUtil.v("onTouch ACTION_DOWN: " + event);
			
			// まだ回答を終えていない場合、一時的に分館のRootに張り付くようにする
			if (!isAnswered()) {
				// 初期位置を記録
				int[] currentLocation = new int[2];
				getLocationInWindow(currentLocation);
				
				// 元々いたLayoutの記録
				ViewGroup currentParent = (ViewGroup) getParent();
				
				// 元データのLocation, LayoutParamsは一度しか記録しない
				// 同じViewを繰り返し動かすと、動いたあとの位置でデータ記録されて、ずれてしまうため
				if (originalLocation == null) {
					originalLocation = currentLocation;
				}
				// Only records the parent when the view is not already on the root layout;
				// otherwise a second drag would save the root as the place to return to.
				if (currentParent != getRootLayout(this)) {
					originalLayoutParams = getLayoutParams();
					originalParent = currentParent;
				}
				
				// RootviewにはりつけるようのLayparamを作成
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(getWidth(), getHeight());
				int[] rootLayoutLocation = new int[2];
				ViewGroup rootLayout = getRootLayout(this);
				rootLayout.getLocationInWindow(rootLayoutLocation);
				params.leftMargin = originalLocation[0] - rootLayoutLocation[0];
				params.topMargin = originalLocation[1] - rootLayoutLocation[1];

				currentParent.removeView(this);
				rootLayout.addView(this, params);
			}
			// 回答済みの場合、透明ボタン含みそうなので、背景だけ変更
			else {
				// An answered choice is already on the root layout, so only its background goes
				// back to opaque.
				reverseBackgroundTransition();
			}
			
			preventMoveCount = PREVENT_MOVE_COUNT;

			Animation animation = null;
			// The width in pixels picks the scale resource: under 120 uses the x6 variant, and
			// every other width uses x3.
			int textLength = getWidth();

			if(textLength < 120)
			{
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.drag_choice_text_x6);
			}
			else if(textLength < 150)
			{
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.drag_choice_text_x3);
			}
			else
			{
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.drag_choice_text_x3);
			}
			
			animation.setFillAfter(true);
			// When the scale-up ends, this listener starts the matching "dragging" animation so
			// the enlarged look stays during the drag.
			animation.setAnimationListener(new KeepChoiceTextScaleListener(this));
			startAnimation(animation);
			
			prevX = x;
			prevY = y;
		}
		
		// ドラッグ中の処理
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			LogUtil.v("onTouch ACTION_MOVE: " + event);
			
			preventMoveCount--;
			if (preventMoveCount < 0) {
				isMoving = true;
			}
			
			if (!isMoving) {
				return true;
			}
			// Moves by the finger's change since the last event. layout() only repositions the
			// view; its layout params are written back later by ChoiceToAnswerAnimationListener.
			int left = getLeft() + (x - prevX);
			int top = getTop() + (y - prevY);
			layout(left, top, left + getWidth(), top + getHeight());
			
			// The listener hears of a hit or a miss on every accepted move, not only when the
			// state changes.
			View hitAnswer = judgeHitAnswerView();
			if (dropListener != null) {
				if (hitAnswer != null) {
					dropListener.onHitAnswer(this, hitAnswer);
				}
				else {
					dropListener.onHitCancelAnswer();
				}
			}
			
			prevX = x;
			prevY = y;
		}
		
		// 指を離した瞬間の処理
		if (event.getAction() == MotionEvent.ACTION_UP) {
			LogUtil.v("onTouch ACTION_UP: " + event);

			Animation animation = null;
			int textLength = getWidth();

			if(textLength < 120)
			{
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.drop_choice_text_x6);
			}
			else if(textLength < 150)
			{
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.drop_choice_text_x3);
			}
			else
			{
				animation = AnimationUtils.loadAnimation(getContext(), R.anim.drop_choice_text_x3);
			}
			animation.setFillAfter(true);
			// Only attached here, not started; moveChoice finds it through getAnimation() and runs
			// it together with the translate.
			setAnimation(animation);
			
			// 前の回答を取り消し
			removeAnsweredView();
			
			// UP also counts toward the threshold. For example, DOWN (3), two MOVEs (1), UP (0) is
			// still a tap and the choice returns, while three MOVEs before UP give -1 and the
			// release counts as a drop.
			preventMoveCount--;
			if (preventMoveCount < 0) {
				isMoving = true;
			}
			
			if (!isMoving) {
				// isReturning stays set until a return animation ends or fails, so a second quick
				// tap does not start another return while one is still running.
				if(isReturning)
				{
					return true;
				}
		
				LogUtil.d("already answered. return initial location.");
				// 初期位置までもどす
				isReturning = true;
				moveToInitialLocation();
				if (dropListener != null) {
					dropListener.onDropInitialLocation(this);
				}
			}
			else {
				// Nothing under the choice sends it back to its start, the same as a tap does.
				View hitAnswer = judgeHitAnswerView();
				if (hitAnswer != null) {
					LogUtil.d("move answer location.");
					moveToAnswer(hitAnswer);
					// Tag the slot before storing it, so other choices see it as taken from now
					// on.
					setAnsweredChoiceId(hitAnswer, choiceId);
					setAnsweredView(hitAnswer);
					// 回答位置に移動
					if (dropListener != null) {
						dropListener.onDropAnswer(this, hitAnswer);
					}
				}
				else {
					LogUtil.d("return initial location.");
					// 初期位置までもどす
					moveToInitialLocation();
					if (dropListener != null) {
						dropListener.onDropInitialLocation(this);
					}
				}
			}
			
			preventMoveCount = PREVENT_MOVE_COUNT; // リセット
			prevX = x;
			prevY = y;
		}
		return true;
	}
	
	/**
	 * Countdown driven by onTouchEvent; see PREVENT_MOVE_COUNT.
	 */
	private int preventMoveCount;
	
	/**
	 * Holds the choice weakly, so onAnimationEnd does nothing once the view has been collected.
	 * mIsScaleUp is true from the start of the scale-up until the follow-on animation is launched.
	 */
	public final class KeepChoiceTextScaleListener implements Animation.AnimationListener {
		
		private WeakReference<ChoiceTextView> outerView;

		public KeepChoiceTextScaleListener(ChoiceTextView choice) {
			outerView = new WeakReference<ChoiceTextView>(choice);
		}
		
		public KeepChoiceTextScaleListener(View choice) {
		}
		
		@Override
		public void onAnimationStart(Animation animation) {
			mIsScaleUp = true;
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			ChoiceTextView outer = outerView.get();
			if (outer != null) {
				Animation tempAnimation = null;
				int textLength = outer.getWidth();

				if(textLength < 120)
				{
					tempAnimation = AnimationUtils.loadAnimation(outer.getContext(), R.anim.dragging_choice_text_x6);
				}
				else if(textLength < 150)
				{
					tempAnimation = AnimationUtils.loadAnimation(outer.getContext(), R.anim.dragging_choice_text_x3);
				}
				else
				{
					tempAnimation = AnimationUtils.loadAnimation(outer.getContext(), R.anim.dragging_choice_text_x3);
				}
				
				tempAnimation.setFillAfter(true);
				outer.startAnimation(tempAnimation);
				mIsScaleUp = false;
			}
		}
	}
	
	/**
	 * The background fades from the given drawable to a transparent ColorDrawable. The other
	 * transition methods cast getBackground() to TransitionDrawable, so they act only after this
	 * method has set the flag.
	 */
	public void setBackgroundDrawableWithTransparentTransition(Drawable normal) {
		Drawable transparent = new ColorDrawable(0);
		TransitionDrawable transitionBackground = new TransitionDrawable(new Drawable[] { normal, transparent });
		transitionBackground.setCrossFadeEnabled(true);
		setBackgroundDrawable(transitionBackground);
		this.isEnableTransparentTransition = true;
	}
	
	public void setAllAnswerView(View[] views) {
		// Arrays.asList gives a fixed-size list backed by the given array.
		allAnswerViews = Arrays.asList(views);
	}
	
	public void setOnChoiceDropListener(OnChoiceDropListener listener) {
		this.dropListener = listener;
	}
	
	public boolean isAnswered() {
		return answeredView != null;
	}
	
	/**
	 * Frees the slot, puts the view back in its saved parent with its saved params, and makes the
	 * background opaque at once with no animation. If no parent was saved, the view stays where it
	 * is.
	 */
	public void cancelAnswer() {
		removeAnsweredView();
		
		// もともとあったparentに戻す
		if (originalParent != null) {
			ViewGroup parent = (ViewGroup) getParent();
			parent.removeView(this);
			originalParent.addView(this, originalLayoutParams);
		}
		
		// 背景の透明とリセット
		if (this.isEnableTransparentTransition) {
			if (transitionState == TransitionState.INVISIBLE) {
				TransitionDrawable background = (TransitionDrawable) getBackground();
				background.resetTransition();
				transitionState = TransitionState.VISIBLE;
			}
		}
	}
	
	public int getChoiceId() {
		return choiceId;
	}
	public void setChoiceId(int choiceId) {
		this.choiceId = choiceId;
	}
	
	public TransitionState getTransitionState() {
		return transitionState;
	}
	
	// ---------------------------------------------------------------
	
	private void setAnsweredView(View newAnswer) {
		answeredView = newAnswer;
	}
	
	/**
	 * The tag is cleared while answeredView still refers to the slot; swapping the two steps would
	 * leave the slot tagged.
	 */
	private void removeAnsweredView() {
		setAnsweredChoiceId(answeredView, null);
		setAnsweredView(null);
	}
	
	/**
	 * A null view is ignored; a null id removes the tag and frees the slot.
	 */
	private void setAnsweredChoiceId(View answerView, Integer id) {
		if (answerView != null) {
			answerView.setTag(R.id.tag_training_common_answer_choice_id, id);
		}
	}
	
	/**
	 * The root is the first child of the activity's content frame; dragged choices are added
	 * there.
	 */
	private ViewGroup getRootLayout(View choice) {
		ViewGroup contentView = (ViewGroup) choice.getRootView().findViewById(android.R.id.content);
		ViewGroup rootLayout = (ViewGroup) contentView.getChildAt(0);
		return rootLayout;
	}
	
	/**
	 * すべての回答欄のうち、重なっている最初の回答欄を取得する
	 */
	private View judgeHitAnswerView() {
		// 自分自身のサイズ
		Rect rect = new Rect();
		// Both rects are in global screen coordinates, so they can be compared directly.
		getGlobalVisibleRect(rect);
		
		// すべての回答欄とのサイズ比較
		View answer = null;
		for (View view : allAnswerViews) {
			boolean isAnswered = isAnswerAnswered(view);
			// すでに回答されているものは装飾しない
			if (!isAnswered) {
				if (view.getVisibility() == View.VISIBLE) {
					Rect answerRect = new Rect();
					view.getGlobalVisibleRect(answerRect);
					// Rect.intersect changes answerRect, but only the returned boolean is used;
					// the first overlapping slot in list order wins.
					if (answerRect.intersect(rect)) {
						answer = view;
						break;
					}
				}
			}
		}
		
		return answer;
	}
	
	/**
	 * 回答欄を回答済みかどうか
	 * @param answer
	 */
	private boolean isAnswerAnswered(View answer) {
		// 選択肢タイプか慣性タイプかで判定対象を変える
		return answer.getTag(R.id.tag_training_common_answer_choice_id) != null 
				|| answer.getTag(R.id.tag_training_jubako_answer_jubako_id) != null;
	}
	
	/**
	 * ステータスバーの有無で位置がかわるため、それを計算
	 * @param choice
	 */
	private int calcStatusBarHeight(View choice) {
		ViewGroup rootLayout = getRootLayout(choice);
		Rect rootRect = new Rect();
		rootLayout.getGlobalVisibleRect(rootRect);	
		// The root's global top is the screen offset above it. Subtracting it turns window or
		// global y values into the root-relative values that layout() expects.
		return rootRect.top;
	}
	
	/**
	 * 回答欄にうごかす
	 * @param answer
	 */
	private void moveToAnswer(View answer) {
		Rect answerRect = new Rect();
		answer.getGlobalVisibleRect(answerRect);
		int[] answerLocation = new int[2];
		answer.getLocationInWindow(answerLocation);
		
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display d = wm.getDefaultDisplay();
		int displayW = d.getWidth();
		float rate = getResources().getDisplayMetrics().density;
		// Share of the width difference used to centre horizontally. Density 2 or more gives 0.5
		// on the right half of the display and 0.6 elsewhere; lower density gives 0.2 on the right
		// half and 1 elsewhere. With a 200 px slot and a 100 px choice, resize is 50, so 0.5
		// shifts the choice 25 px.
		float ads = 1;
		if(!flag)
		{
			if (2 <= rate) {
				if (displayW <= (answerLocation[0] * 2)) {
					ads = 0.5f;
				} else {
					ads = 0.6f;
				}

			} else {
				if (displayW <= (answerLocation[0] * 2)) {
					ads = 0.2f;
				}
			}
		}
		
		int resize = (answer.getWidth()/2) - getWidth()/2;
		// Centres vertically; both values are negative when the choice is larger than the slot.
		int offset = answer.getHeight() / 2 - getHeight() / 2;
		
		int statusBarHeight = calcStatusBarHeight(this);
		// With the adjustment flag set, the choice's top-left corner lines up with the slot's,
		// with no centring.
		if(flag)
		{
			moveChoice(this, answerRect.left, answerRect.top - statusBarHeight);
		}
		else
		{
			moveChoice(this, answerRect.left + (int)(resize * ads), answerRect.top + offset - statusBarHeight);
		}
	}
	
	/**
	 * 初期位置に戻す
	 */
	private void moveToInitialLocation() {
		// originalLocation is null if this runs before any touch has recorded it. The exception is
		// caught and isReturning is cleared, so later taps still work.
		try {
			int toX = originalLocation[0];
			// Converts the stored window y into root-relative y, the same way moveToAnswer does.
			int toY = originalLocation[1] - calcStatusBarHeight(this);
			moveChoice(this, toX, toY, new ChoiceReturnAnimationListener(this, toX, toY));
		}
		catch (NullPointerException ex) {
			LogUtil.e("moveToInitialLocation: fail ");
			ex.printStackTrace();
			isReturning = false;
		}
	}
	
	/**
	 * 指定の場所に移動する
	 */
	private void moveChoice(ChoiceTextView choice, int toX, int toY) {
		moveChoice(choice, toX, toY, new ChoiceToAnswerAnimationListener(choice, toX, toY));
	}
	
	/**
	 * 指定の場所に移動する
	 */
	private void moveChoice(View choice, int toX, int toY, Animation.AnimationListener listener) {
		LogUtil.v("moveChoice: choice = " + choice);
		int fromX = choice.getLeft();
		int fromY = choice.getTop();
		LogUtil.d(String.format("moveChoice: fromX = %d, toX = %d, fromY = %d, toY = %d", fromX, toX, fromY, toY));
		
		// Negative start positions are clamped to 0 before the delta is taken.
		fromY = fromY < 0 ? 0 : fromY;
		fromX = fromX < 0 ? 0 : fromX;
		
		// Relative translation from the current position. For example, left 40 to target 300 gives
		// a delta of 260.
		mTranslateAnimation = new TranslateAnimation(0, toX - fromX, 0, toY - fromY);
		mTranslateAnimation.setAnimationListener(listener);
		mTranslateAnimation.setDuration(DURATION_ANIMATION_CHOICE);
		mTranslateAnimation.setFillAfter(true);
		choice.layout(choice.getLeft(), choice.getTop(), 
				choice.getLeft() + choice.getWidth(), choice.getTop() + choice.getHeight());
		// The drop animation attached on UP is still present here, so the scale-down and the
		// translate run together in one set with a shared interpolator.
		if (choice.getAnimation() != null) {
			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(choice.getAnimation());
			animationSet.addAnimation(mTranslateAnimation);
			choice.startAnimation(animationSet);
			
			// 合成アニメーションが開始されない場合に備えて移動アニメーションを再実行する
			delayHandler.removeCallbacks(callbackTimer);
			delayHandler.postDelayed(callbackTimer, 500);
		} else {
			choice.startAnimation(mTranslateAnimation);
		}
	}
	
	/**
	 * 透明に戻るアニメーション再生 
	 */
	private void startBackgroundTransition() {
		if (this.isEnableTransparentTransition) {
			TransitionDrawable background = (TransitionDrawable) getBackground();
			// Runs background layer 0 toward layer 1, the transparent one.
			background.startTransition(TRANSITION_DURATION);
			transitionState = TransitionState.INVISIBLE;
		}
	}
	
	/**
	 * 非透明へ戻るアニメーション再生
	 */
	private void reverseBackgroundTransition() {
		if (this.isEnableTransparentTransition) {
			TransitionDrawable background = (TransitionDrawable) getBackground();
			// Reverses only from transparent, so repeated calls cannot fade the background out
			// again.
			if (transitionState == TransitionState.INVISIBLE) {
				background.reverseTransition(TRANSITION_DURATION);
				transitionState = TransitionState.VISIBLE;
			}
		}
	} 
	
	public enum TransitionState {
		VISIBLE, INVISIBLE
	}

	public void setPosition(int pos)
	{
		page = pos;
	}
	
	public void onDestroy() {
		// Pairs with the registration in the constructor; afterwards listener callbacks and hit
		// tests have no targets.
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mMoveControlReceiver);
		dropListener = null;
		if (allAnswerViews != null) { 
			allAnswerViews = null;
		}
		if(dropListener != null) 
		{
			dropListener = null;
		}		
	}
	
	public void setAdjustment(boolean f) {
		// Sets the flag that turns off centring in moveToAnswer and the is_nexus7 offset in
		// ChoiceToAnswerAnimationListener.
		flag = f;
	}
	
	/**
	 * Turns the finished translate into a real position, so later layout passes keep the choice in
	 * its slot.
	 */
	private final class ChoiceToAnswerAnimationListener implements Animation.AnimationListener {
		
		private WeakReference<ChoiceTextView> outerView;
		private int toX;
		private int toY;

		public ChoiceToAnswerAnimationListener(ChoiceTextView choice, int toX, int toY) {
			outerView = new WeakReference<ChoiceTextView>(choice);
			this.toX = toX;
			this.toY = toY;
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtil.v("onAnimationEnd");
			
			ChoiceTextView choice = outerView.get();
			if (choice != null) {
				if(flag)
				{
					choice.layout(toX, toY, toX + choice.getWidth(), toY + choice.getHeight());
				}
				else
				{
					boolean is_nexus7 = getContext().getResources().getBoolean(R.bool.is_nexus7);
					if(is_nexus7)
					{
						// When the is_nexus7 resource flag is true, the top edge is pushed 10 px
						// lower.
						choice.layout(toX, toY + 10, toX + choice.getWidth(), toY + choice.getHeight());
					}
					else 
					{
						choice.layout(toX, toY, toX + choice.getWidth(), toY + choice.getHeight());
					}
				}
			
				// Clears the fill-after transform so it is not applied again on top of the new
				// layout position.
				choice.setAnimation(null);
				ViewGroup.LayoutParams layoutParams = choice.getLayoutParams();
				if (layoutParams instanceof RelativeLayout.LayoutParams) {
				
				    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) layoutParams;
				    // Copying the bounds into the margins makes the parent's next layout pass
				    // place the view where layout() just put it.
				    lp.leftMargin = choice.getLeft();
				    lp.topMargin = choice.getTop();
					choice.setLayoutParams(lp);
				}
				choice.startBackgroundTransition();
				// Clearing both flags lets the next press and the next tap-return go ahead.
				isMoving = false;
				isReturning = false;
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
			LogUtil.v("DD", "removeCallbacks1");
			// The animation really started, so the 500 ms fallback is cancelled and animationStart
			// tells callbackTimer not to restart it.
			delayHandler.removeCallbacks(callbackTimer);
			animationStart = true;
		}
		
	}
	
	private final class ChoiceReturnAnimationListener implements Animation.AnimationListener {
		
		private WeakReference<ChoiceTextView> outerView;
		private int toX;
		private int toY;
		
		public ChoiceReturnAnimationListener(ChoiceTextView choice, int toX, int toY) {
			outerView = new WeakReference<ChoiceTextView>(choice);
			this.toX = toX;
			this.toY = toY;
		}

		@Override
		public void onAnimationStart(Animation animation) {
			LogUtil.v("DD", "removeCallbacks2");
			delayHandler.removeCallbacks(callbackTimer);
			animationStart = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {
		}
		@Override
		public void onAnimationEnd(Animation animation) {
			LogUtil.d("onAnimationEnd(toInitial)");
			
			// 移動後の位置を設定
			final ChoiceTextView choice = outerView.get();
			if (choice != null) {
				Handler handler = new Handler();
				// cancelAnswer removes the view from its current parent, so it is posted to run
				// after this animation callback has returned.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						choice.cancelAnswer();		// 状態をもとに戻す
					}
				});
				// Holds the view at the start point on the root layout until the posted
				// cancelAnswer moves it back to its original parent.
				choice.layout(toX, toY, toX + choice.getWidth(), toY + choice.getHeight());
				choice.setAnimation(null);
				
				// 背景を元にもどす
				choice.reverseBackgroundTransition();
				
				isMoving = false;
				isReturning = false;
			}
		}
		
	}
	
	/**
	 * 選択肢ドロップリスナー
	 */
	public interface OnChoiceDropListener {
		/**
		 * 回答欄にドラッグした時
		 * @param hitAnswerView
		 */
		public void onHitAnswer(ChoiceTextView choice, View hitAnswerView);
		/**
		 * 回答欄にない場合
		 */
		public void onHitCancelAnswer();
		/**
		 * 回答欄に置いた時
		 * @param onHitAnswerView
		 */
		public void onDropAnswer(ChoiceTextView choice, View onHitAnswerView);
		/**
		 * 初期位置に戻された場合
		 */
		public void onDropInitialLocation(ChoiceTextView choice);
	}

}
