/*
 * Wraps one or more drawables in a layer drawable that tints itself with a filter supplied by a
 * subclass while the state is pressed or not enabled, and clears the tint otherwise. Subclasses
 * only provide getColorFilter. setEnableFilter(false) makes state changes go straight to
 * LayerDrawable without touching the filter.
 */
package com.garrebex.vlj_common.view;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public abstract class ColorFilterLayerDrawable extends LayerDrawable {
	private boolean isEnableFilter = true;

	public ColorFilterLayerDrawable(Drawable drawable) {
		super(new Drawable[]{drawable});
	}
	public ColorFilterLayerDrawable(Drawable[] layers) {
		super(layers);
	}

	public boolean isEnableFilter() {
		return isEnableFilter;
	}

	public void setEnableFilter(boolean isEnableFilter) {
		this.isEnableFilter = isEnableFilter;
	}

	@Override
	protected boolean onStateChange(int[] states) {
		boolean handled;

		if ( ! isEnableFilter() ) {
			handled = super.onStateChange(states);
		} else {
			boolean pressed = false;
			boolean enabled = false;

			for ( int state : states ) {
				if (state == android.R.attr.state_pressed) {
					pressed = true;
				}
				if (state == android.R.attr.state_enabled) {
					enabled = true;
				}
			}

			// Mutating first keeps the filter change on this drawable instead of on drawables that
			// share its constant state.
			mutate();
			if (pressed) {
				setColorFilter(getColorFilter());
			} else if (!enabled) {
				setColorFilter(getColorFilter());
			} else {
				setColorFilter(null);
			}
			invalidateSelf();
			handled = super.onStateChange(states);
		}

		return handled;
	}

	@Override
	public boolean isStateful() {
		// Always stateful, so the view passes each state change here even when every layer is
		// static.
		return true;
	}

	public abstract ColorFilter getColorFilter();
}
