/*
 * A single-line TextView that shrinks its font in 1 px steps until the text plus compound padding
 * fits the measured width. defaultFontSize holds the last size a caller asked for, in pixels.
 * Resizing writes through super.setTextSize so that value is not overwritten. Each text change
 * restores it, so new text starts again from full size and shrinks on the next layout.
 */
package com.garrebex.vlj_common.view;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class TextViewAutoResizeFont extends TextView {
	private static final float FONT_SIZE_MIN = 1f;
	private float defaultFontSize = 0f;

	public TextViewAutoResizeFont(Context context) {
		super(context);
		setLines(1);
		defaultFontSize = getTextSize();
	}

	public TextViewAutoResizeFont(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLines(1);
		defaultFontSize = getTextSize();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// Only when the width is not exact does it shrink and measure a second time; exact widths
		// are left to the resize done in onLayout.
		if (widthMode != MeasureSpec.EXACTLY) {
			float rf = resizedFontSize();
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, rf);

			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		resize();
	}

	private void resize() {
		float rf = resizedFontSize();
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, rf);
	}

	private float resizedFontSize() {
		int mw = getMeasuredWidth();
		float rf = defaultFontSize;
		float w = getContentWidthWithPadding(rf);
		// Example: with a measured width of 200 and text that is 230 px wide at 40 px, it tries
		// 39, 38 and so on until the text fits. At 1 px it stops even if the text is still too
		// wide.
		while (mw < w) {
			if (FONT_SIZE_MIN >= rf) {
				rf = FONT_SIZE_MIN;
				break;
			}
			rf -= 1f;
			w = getContentWidthWithPadding(rf);
		}

		return rf;
	}

	private float getContentWidthWithPadding(float fontSize) {
		TextPaint tp = new TextPaint();
		tp.setTextSize(fontSize);
		float w = 0;
		w += getCompoundPaddingLeft();
		w += Layout.getDesiredWidth(getText(), tp);
		w += getCompoundPaddingRight();
		return w;
	}

	@Override
	public void setTextSize(int unit, float size) {
		defaultFontSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());

		super.setTextSize(unit, size);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if (defaultFontSize != 0) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
		}
	}
}
