package com.garrebex.vlj_g_b1.dialog;

import android.support.v4.app.DialogFragment;

/**
 * Common base of this package's dialog fragments; each subclass builds its own dialog.
 */
public class BaseDialogFragment extends DialogFragment {
}
