/*
 * A TextView that cuts its text to at most two lines ending in an ellipsis character. The cut is
 * made in a global layout listener because line ends are only known after layout. setEllipsize is
 * ignored, so the platform's own ellipsizing never competes with the manual cut. The listener runs
 * at most two cutting passes and then removes itself.
 */
package com.garrebex.vlj_common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EllipsizingTextView extends TextView {

	public EllipsizingTextView(Context context) {
		this(context, null);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EllipsizingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}


	@Override
	public void setEllipsize(TextUtils.TruncateAt where) {
		// ignore this. We only support END ellipsis.
	}


	private void init() {
		final ViewTreeObserver observer = this.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			private static final int MAX_LINES = 2;
			private static final String REPLACER = "…";

			private boolean mIsPassedOnce = false;

			@Override
			public void onGlobalLayout() {

				if (getLineCount() > MAX_LINES) {
					int ellipsizedLine = MAX_LINES -1;
					int lineEnd = getLayout().getLineEnd(ellipsizedLine);

					// First pass: if the second line (index 1) ends at offset 10, the text becomes
					// its first 9 characters plus the ellipsis, and setText triggers another
					// layout.
					int replaceIndex = !mIsPassedOnce ? lineEnd -1 : lineEnd;

					CharSequence current = getText();
					// Second pass: the cut is made at the new line end, moved back one more
					// character when the character there is the ellipsis or ASCII.
					CharSequence newText = current.subSequence(0, mIsPassedOnce && isTooShortToReplace(current, lineEnd) ? replaceIndex -1 :replaceIndex) + REPLACER;


					EllipsizingTextView.this.setText(newText);

					if ( mIsPassedOnce ) {
						removeGlobalOnLayoutListener(EllipsizingTextView.this.getViewTreeObserver(), this);
					}

					mIsPassedOnce = true;

				} else {
					// The text already fits in two lines, so the listener is dropped and later
					// text changes are not cut.
					removeGlobalOnLayoutListener(EllipsizingTextView.this.getViewTreeObserver(), this);
				}
			}

			private boolean isTooShortToReplace(CharSequence text, int lineEnd) {
				String lastLetter = String.valueOf(text.charAt(lineEnd));

				return REPLACER.equals(lastLetter) ? true : isASCII(lastLetter);
			}

			private boolean isASCII(String value) {
				Pattern p = Pattern.compile("^[\\p{ASCII}]$");
				Matcher m = p.matcher(value);
				return m.find();
			}

			@SuppressLint("NewApi")
			private void removeGlobalOnLayoutListener(ViewTreeObserver obs, ViewTreeObserver.OnGlobalLayoutListener listener) {
				if ( obs != null ) {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
						obs.removeGlobalOnLayoutListener(listener);
					} else {
						obs.removeOnGlobalLayoutListener(listener);
					}
				}
			}
		});
	}
}
