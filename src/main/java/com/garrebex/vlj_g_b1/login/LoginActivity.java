/*
 * Shows a login screen that compares the typed text with a fixed string. On a match it builds a
 * device-based id, saves the logged-in flag and id in the "grammer" preferences, and finishes with
 * RESULT_OK. Otherwise it shows failure messages. The back key finishes with RESULT_CANCELED.
 */
package com.garrebex.vlj_g_b1.login;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrebex.vlj_common.view.ImageButtonPlus;
import com.garrebex.vlj_g_b1.R;

public class LoginActivity extends Activity {

    private static final String PREF_KEY = "grammer";
    private static final String KEY_LOGIN = "login";
    private static final String KEY_ID = "id";
    private static final String pd = "PASSWORD_HERE";
    private TextView loginTxtLabel, loginTxtSubLabel;
    private EditText loginEditText;

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize();
    }

    private void initialize() {
        setContentView(R.layout.activity_login);
        final ImageButtonPlus loginBtn = (ImageButtonPlus)findViewById(R.id.loginBtn);
        // The listener uses loginEditText before it is assigned below, which works only because
        // clicks arrive after initialize returns.
        loginBtn.setOnClickListener(new View.OnClickListener() {
            // flg belongs to this listener instance, so once one click matches it stays true for
            // later clicks.
            boolean flg = false;

            @Override
            public void onClick(View v) {
                if (loginEditText.getText().toString().equals(pd)) {
                    flg = true;
                }

                if (flg) {
                    //ログイン処理をする
                    final String id = LoginUtil.createLoginId(getApplicationContext());

                    //ログインした状態を保存する
                    pref = getSharedPreferences(PREF_KEY, MODE_PRIVATE);
                    editor = pref.edit();
                    editor.putBoolean(KEY_LOGIN, true);
                    editor.putString(KEY_ID, id);
                    // commit writes synchronously, so the saved login is in place before finish
                    // returns control to the caller.
                    editor.commit();

                    setResult(RESULT_OK, null);
                    finish();
                } else {
                    loginTxtLabel.setText(R.string.loginFail);
                    loginTxtSubLabel.setText(R.string.loginFailE);
                }
            }
        });
        loginEditText = (EditText)findViewById(R.id.loginEditText);
        // Input is capped at 20 characters.
        InputFilter[] inputFilter = new InputFilter[]{ new InputFilter.LengthFilter(20) };
        loginEditText.setFilters(inputFilter);

        loginTxtLabel = (TextView)findViewById(R.id.loginTxtLabel);
        loginTxtSubLabel = (TextView)findViewById(R.id.loginTxtSubLabel);
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        boolean handled = false;

        switch(keyCode) {
            // Only the back key is consumed; other keys return false without calling super.
            case KeyEvent.KEYCODE_BACK: {

                setResult(RESULT_CANCELED, null);
                finish();

                handled = true;

                break;
            }

            default: {
                break;
            }
        }

        return handled;
    }
}
