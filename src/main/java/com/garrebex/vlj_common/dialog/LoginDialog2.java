/*
 * Shows a non-cancelable login dialog with a user id field, a password field, a save-password
 * checkbox and three buttons. All labels come from the host CommonAuthActivity. The id is
 * prefilled from SPUtils. A saved password is never shown: the field gets one '@' per stored
 * character, and touching the field clears it and sets mIsEdit. The OK button stays enabled only
 * while both fields are non-empty. OK and cancel dismiss the dialog and then report to the host's
 * LoginButtonListener, and the third button opens the system Wi-Fi settings.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_g_b1.R;

/**
 * The host activity must implement LoginButtonListener and extend CommonAuthActivity.
 */
public class LoginDialog2 extends DialogFragment {

    /**
     * Bundle key for the MID text shown at the top of the dialog.
     */
    private static final String MID = "mid";
    private LoginButtonListener mListener;
    /**
     * Becomes true once the password field is touched, telling the host whether the password text
     * is real input or only the '@' placeholder.
     */
    protected boolean mIsEdit = false;

    /**
     * Stores only the auth type and the mid in the arguments.
     */
    public static LoginDialog2 newInstance(int userAuthType, boolean isSecret, String mid) {
        LoginDialog2 instance = new LoginDialog2();

        Bundle arg = new Bundle();
        arg.putInt("USER_AUTH_TYPE", userAuthType);
        arg.putString(MID, mid);
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // A host that does not implement LoginButtonListener fails here with ClassCastException.
        mListener = (LoginButtonListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getActivity());
        Window window = dialog.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // ダイアログの背景色変更
        window.setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.dialog_login2);
        dialog.setCanceledOnTouchOutside(false);

        // Together with the key listener, this makes the buttons the only way to leave the dialog.
        dialog.setCancelable(false);

        // ダイアログのサイズ指定
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 横幅90%
        int dialogWidth = (int) (metrics.widthPixels * 0.9);
        // Only the width is set, e.g. 0.9 of 1080 px is 972 px, and the height stays as the layout
        // gives it.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);

        // The auth type picks the cancel label and is returned unchanged through
        // onLoginButtonCancel.
        final int userAuthType = getArguments().getInt("USER_AUTH_TYPE");
        final String mid = getArguments().getString(MID);

        final TextView midTextView = (TextView) dialog.findViewById(R.id.midTextView);
        midTextView.setText(mid);

        final TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTextView.setText(((CommonAuthActivity) getActivity())
                .getLocalizedResourceString("C4"));

        final TextView loginTxtLabel = (TextView) dialog.findViewById(R.id.loginTxtLabel);
        loginTxtLabel.setText(((CommonAuthActivity) getActivity()).getLocalizedResourceString("C5"));

        final EditText loginUserEditText = (EditText) dialog.findViewById(R.id.loginUserEditText);

        // Empty string when no user id has been saved.
        String userId = SPUtils.getString("USER_ID", "");
        loginUserEditText.setText(userId);
        String hint = ((CommonAuthActivity) getActivity())
                .getLocalizedResourceString("C6");
        loginUserEditText.setHint(hint);
        final EditText loginPassEditText = (EditText) dialog.findViewById(R.id.loginPassEditText);
        loginPassEditText.setHint(((CommonAuthActivity) getActivity())
                .getLocalizedResourceString("C7"));
        // Reset on every creation so a recreated dialog starts as unedited.
        mIsEdit = false;
        final CheckBox savePasswordCheckBox = (CheckBox) dialog
                .findViewById(R.id.savePasswordCheckBox);
        savePasswordCheckBox.setText(((CommonAuthActivity) getActivity())
                .getLocalizedResourceString("C8"));
        // 前回までの選択状態を反映させる
        savePasswordCheckBox.setChecked(SPUtils.getBoolean("save_password", true));

        // 保存済みパスワードの長さ分だけ伏字を表示する
        int pSize = SPUtils.getInt("PWD_SIZE", 0);
        // A stored PWD_SIZE of 4 fills the field with "@@@@", and 0 leaves it empty.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pSize; i++) {
            builder.append("@");
        }
        loginPassEditText.setText(builder.toString());

        // Any touch event, not only the first, empties the field and marks it edited. Returning
        // false lets the EditText still take focus and place the cursor.
        loginPassEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Clearing fires the password TextWatcher, which disables OK until something is
                // typed.
                loginPassEditText.setText("");
                mIsEdit = true;
                return false;
            }
        });

        final TextView button1 = (TextView) dialog.findViewById(R.id.button1);
        String password = loginPassEditText.getText().toString();
        // With a saved id and a nonzero PWD_SIZE, OK starts enabled. Pressing it without touching
        // the password sends the placeholder with isEdit false. The watchers are added later, so
        // the placeholder setText above does not run them.
        button1.setEnabled(!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password));
        button1.setText(((CommonAuthActivity) getActivity())
                .getLocalizedResourceString("C10"));
        // OKボタンを押下したら、親画面でユーザ名とパスワードを判定してもらう。
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks up the same password view again and reads the current texts at click time.
                EditText loginPassEditText = (EditText) dialog.findViewById(R.id.loginPassEditText);
                String userId = loginUserEditText.getText().toString();
                String password = loginPassEditText.getText().toString();
                // Dismisses first, then hands the id, password, checkbox state and edit flag to
                // the host.
                dismiss();
                mListener.onLoginButtonOK(userId, password,
                        savePasswordCheckBox.isChecked(), mIsEdit);
            }
        });

        // Back and Search are swallowed, so they cannot close the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                /* BACKKEY */
                    case KeyEvent.KEYCODE_BACK:
                        /* SEARCHKEY */
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                    default:
                        break;
                }
                return false;
            }
        });

        final TextViewPlus button2 = (TextViewPlus) dialog.findViewById(R.id.button2);
        // Auth type 3 gets label C11 on the cancel button, and every other type gets C12.
        if (userAuthType == 3) {
            button2.setText(((CommonAuthActivity) getActivity())
                    .getLocalizedResourceString("C11"));
        } else {
            button2.setText(((CommonAuthActivity) getActivity())
                    .getLocalizedResourceString("C12"));

        }
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host receives the auth type so it can decide what cancel means for it.
                dismiss();
                mListener.onLoginButtonCancel(userAuthType);
            }
        });

        final TextViewPlus button3 = (TextViewPlus) dialog.findViewById(R.id.button3);
        button3.setText(((CommonAuthActivity) getActivity())
                .getLocalizedResourceString("C9"));
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Wi-Fi settings over the dialog without dismissing it.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });

        // Both watchers apply the same rule from opposite sides: OK is enabled only when both the
        // id and the password are non-empty.
        loginUserEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String userId = s.toString();
                String password = loginPassEditText.getText().toString();
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
                    button1.setEnabled(true);
                } else {
                    button1.setEnabled(false);
                }
            }
        });
        loginPassEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String password = s.toString();
                String userId = loginUserEditText.getText().toString();
                if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(password)) {
                    button1.setEnabled(true);
                } else {
                    button1.setEnabled(false);
                }
            }
        });

        return dialog;
    }

    /**
     * Callbacks the host activity must implement, each called after the dialog has been dismissed.
     */
    public interface LoginButtonListener {
        /**
         * ダイアログでOKが押された場合
         * 
         * @param id ユーザ名
         * @param password パスワード
         * @param isSave ユーザ名とパスワードを保存するか否か
         * @param isEdit パスワード欄が編集されたか否か
         */
        void onLoginButtonOK(String id, String password, boolean isSave, boolean isEdit);

        /**
         * ダイアログでCANCELが押された場合
         * 
         * @param userAuthType ユーザ認証種別
         */
        void onLoginButtonCancel(int userAuthType);
    }

}
