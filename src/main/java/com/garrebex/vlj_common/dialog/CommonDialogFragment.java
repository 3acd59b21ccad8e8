/*
 * Dialog base class that takes the shared localization manager from its host activity when the
 * dialog is built, so subclasses can use it afterwards.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.lang.CommonLocalizationManager;

public class CommonDialogFragment extends DialogFragment {
	
	protected CommonLocalizationManager mCommonLocalizationManager;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The host must be a CommonAuthActivity, or this cast fails.
		mCommonLocalizationManager = ((CommonAuthActivity)getActivity()).getCommonLocalizationManager();
		return super.onCreateDialog(savedInstanceState);
	}
}
