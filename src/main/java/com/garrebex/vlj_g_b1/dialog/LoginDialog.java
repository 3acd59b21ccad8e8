/*
 * Shows a borderless login dialog with user id and password fields and reports the outcome to the
 * host activity. The activity must implement LoginButtonListener because onAttach casts it. The OK
 * button validates both fields, and either button dismisses the dialog before calling back.
 */
package com.garrebex.vlj_g_b1.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.garrebex.vlj_g_b1.R;

public class LoginDialog extends DialogFragment {

	private LoginButtonListener	mListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException at attach time if the activity does not implement
		// LoginButtonListener.
		mListener = (LoginButtonListener) activity;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Arguments must be set before the dialog is shown, because getArguments() is dereferenced
		// here.
		getArguments().getBoolean("USER_AUTH_TYPE");
		final Dialog dialog = new Dialog(getActivity());

		// Must run before setContentView, since Android rejects window features requested after
		// content is added.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		dialog.setContentView(R.layout.dialog_login);

		// The transparent window background leaves only the layout's own drawing visible, with no
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditText loginUserEditText = (EditText) dialog.findViewById(R.id.loginUserEditText);
				EditText loginPassEditText = (EditText) dialog.findViewById(R.id.loginPassEditText);

				String userId = loginUserEditText.getText().toString();
				String password = loginPassEditText.getText().toString();
				// Both fields are checked before deciding, so the user sees every missing-field
				// error at once. The dialog stays open while any error is set.
				boolean inputError = false;
				if (TextUtils.isEmpty(userId)) {
					loginUserEditText.setError("ユーザID は必須です");
					inputError = true;
				}
				if (TextUtils.isEmpty(password)) {
					loginPassEditText.setError("パスワード は必須です");
					inputError = true;
				}
				if (!inputError) {
					dismiss();
					mListener.onLoginButtonOK(userId, password);
				}
			}
		});
		Button btn = (Button) dialog.findViewById(R.id.cancelBtn);
		dialog.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				mListener.onLoginButtonCancel();
			}
		});

		return dialog;
	}

	public interface LoginButtonListener {
		public void onLoginButtonOK(String userId, String password);

		public void onLoginButtonCancel();
	}
}
