/*
 * An ImageButton whose image and background are each wrapped in a PressedGrayLayerDrawable, so
 * both darken while pressed or disabled. The background overrides match FrameButtonPlus. The image
 * override differs in letting null through unwrapped.
 */
package com.garrebex.vlj_common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class ImageButtonPlus extends ImageButton {
	public ImageButtonPlus(Context context) {
		super(context);
	}

	public ImageButtonPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageButtonPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		// A null image stays null, so clearing the image leaves no gray layer behind.
		PressedGrayLayerDrawable layer = drawable == null ? null : new PressedGrayLayerDrawable(drawable);
		super.setImageDrawable(layer);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		PressedGrayLayerDrawable layer = new PressedGrayLayerDrawable(background);
		super.setBackgroundDrawable(layer);
	}

	@Override
	@TargetApi(16)
	public void setBackground(Drawable background) {
		PressedGrayLayerDrawable layer = new PressedGrayLayerDrawable(background);
		super.setBackground(layer);
	}
}
