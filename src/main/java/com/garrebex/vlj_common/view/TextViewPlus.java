/*
 * Text view whose two background setters pass every drawable through a new
 * PressedGrayLayerDrawable and hand only that wrapper on to TextView.
 */
package com.garrebex.vlj_common.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view used as a button; its backgrounds are always wrapped so they turn gray when pressed
 * or disabled.
 */
public class TextViewPlus extends TextView {
	public TextViewPlus(Context context) {
		super(context);
	}

	public TextViewPlus(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TextViewPlus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(Drawable background) {
		// A new layer is made on each call, so getBackground returns the wrapper and not the
		// drawable the caller passed in.
		PressedGrayLayerDrawable layer = new PressedGrayLayerDrawable(background);
		super.setBackgroundDrawable(layer);
	}

	@Override
	@TargetApi(16)
	public void setBackground(Drawable background) {
		// Same wrapping for the setter added in API 16.
		PressedGrayLayerDrawable layer = new PressedGrayLayerDrawable(background);
		super.setBackground(layer);
	}
}
