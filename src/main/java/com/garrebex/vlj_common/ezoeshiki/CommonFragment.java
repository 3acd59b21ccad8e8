/*
 * Abstract fragment base; subclasses must implement a window-focus-change callback.
 */
package com.garrebex.vlj_common.ezoeshiki;

import android.support.v4.app.Fragment;

public abstract class CommonFragment extends Fragment {
  abstract public void onWindowFocusChanged(boolean hasFocus);
}
