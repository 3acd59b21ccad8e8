package com.garrebex.vlj_g_b1.dialog;

import android.os.Bundle;

/**
 * Receives the clicks and the cancel of a dialog built by MyDialogFragment or MyProgressFragment.
 * The target fragment or the host activity implements it.
 */
public interface DialogCallbacks {

	/**
	 * Called when a button or an item of the dialog is pressed; which is the button constant or the
	 * item index.
	 */
	void onDialogClicked(String tag, Bundle params, int which, boolean isChecked, String resultStr);

	/**
	 * Called when the dialog is cancelled.
	 */
	void onDialogCancelled(String tag, Bundle params);
}
