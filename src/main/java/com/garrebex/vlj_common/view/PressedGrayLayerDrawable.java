/*
 * Supplies a fixed gray lighting filter to ColorFilterLayerDrawable. Each RGB channel is
 * multiplied by 0x88/0xFF with nothing added, so a white pixel (255) becomes 136 and the image
 * darkens by roughly half.
 */
package com.garrebex.vlj_common.view;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;

public class PressedGrayLayerDrawable extends ColorFilterLayerDrawable {
	private ColorFilter pressedFilter;

	public PressedGrayLayerDrawable(Drawable drawable) {
		super(drawable);

		pressedFilter = new LightingColorFilter(Color.GRAY, 0);
	}
	public PressedGrayLayerDrawable(Drawable[] layers) {
		super(layers);

		pressedFilter = new LightingColorFilter(Color.GRAY, 0);
	}

	@Override
	public ColorFilter getColorFilter() {
		return pressedFilter;
	}
}
