/*
 * Snaps a view to its animation's end point: when the animation ends, the view is laid out at
 * (toX, toY) keeping its current width and height, and the animation is detached so it does not
 * keep offsetting the view.
 */
package com.garrebex.vlj_g_b1.training;

import android.view.View;
import android.view.animation.Animation;

import com.garrebex.vlj_common.util.LogUtil;

final class ChoiceAnimationListener implements Animation.AnimationListener {

	private final View choice;
	private final int toX;
	private final int toY;

	ChoiceAnimationListener(View choice, int toX, int toY) {
		this.choice = choice;
		this.toX = toX;
		this.toY = toY;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		LogUtil.v( "onAnimationEnd" );

		// layout 座標を更新
		choice.layout(toX, toY, toX + choice.getWidth(), toY + choice.getHeight());

		choice.setAnimation(null);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

}
