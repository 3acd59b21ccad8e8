/*
 * Shows the bundled user-agreement page in a dialog that cannot be cancelled, with a localized
 * title and two buttons, and reports the user's choice to a listener. onCreateDialog builds the
 * window the same way as the spinner dialog, loads the HTML asset into the WebView and wires up
 * the buttons. Accepting records a "USER_AGREEMENT" flag through SPUtils before the listener is
 * told. The hosting activity must be a CommonAuthActivity, which supplies the localized strings
 * "C1" to "C3". setOnUserAgreementListener must be called before either button is tapped.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrebex.vlj_common.activity.CommonAuthActivity;
import com.garrebex.vlj_common.listener.OnUserAgreementListener;
import com.garrebex.vlj_common.util.SPUtils;
import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_g_b1.R;

public class UserAgreementDialog extends CommonDialogFragment {
    /**
     * This is set only through setOnUserAgreementListener, and both button handlers call it
     * directly.
     */
    private OnUserAgreementListener mListener;
    private WebView webView;
    /**
     * Holds the text after '#' from the last loadUrl call, or an empty string when that URL had
     * none.
     */
    private String anchor = "";
    
    public static boolean flag = false;

    public static final String USER_AGREEMENT_HTML_FILE_PATH = "file:///android_asset/user_agreement.html";

    public static UserAgreementDialog newInstance() {
        UserAgreementDialog instance = new UserAgreementDialog();

        Bundle arg = new Bundle();
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = new Dialog(getActivity());

        Window window = d.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setBackgroundDrawable(new ColorDrawable(0));

        d.setContentView(R.layout.fragment_dialog_user_agreement);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dialogWidth = (int) (metrics.widthPixels * 0.90);

        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = dialogWidth;
        d.getWindow().setAttributes(lp);

        TextView titleTextView = (TextView) d.findViewById(R.id.titleTextView);
        // The cast fails unless the host activity is a CommonAuthActivity.
        titleTextView.setText(((CommonAuthActivity) getActivity()).getLocalizedResourceString("C1"));

        webView = (WebView) d.findViewById(R.id.webView);
        webView.loadUrl("file:///android_asset/user_agreement.html");
        
        TextViewPlus button1 = (TextViewPlus) d.findViewById(R.id.button1);
        button1.setText(((CommonAuthActivity) getActivity()).getLocalizedResourceString("C2"));// 同意する
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The acceptance is saved before the dialog closes and the listener runs, so a
                // listener that reads the stored flag already sees true.
                SPUtils.putBoolean("USER_AGREEMENT", true);
                d.dismiss();
                mListener.onUserAgreementOK();
            }
        });

        TextViewPlus button2 = (TextViewPlus) d.findViewById(R.id.button2);
        button2.setText(((CommonAuthActivity) getActivity()).getLocalizedResourceString("C3"));// 同意しない
        button2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Declining stores nothing, so the stored flag keeps whatever value it already
                // had.
                d.dismiss();
                mListener.onUserAgreementCancel();
            }
        });

        // Because the dialog is not cancelable, swallowing Back and Search leaves the two buttons
        // as the only way to close it.
        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                    case KeyEvent.KEYCODE_BACK:
                        return true;
                    default:
                        return false;
                }
            }
        });
        return d;
    }
    
    /**
     * Reloads the agreement page after a confirmed single tap.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            webView.reload();
            Log.i("", "Reload");
            return super.onSingleTapConfirmed(e);
        }       
    }

    private void loadUrl(String url) {
        // Splits off the fragment part: for "page.html#sec2" the anchor becomes "sec2" and only
        // "page.html" is loaded.
        int index = url.indexOf("#");
        if (index == -1) {
            anchor = "";
        } else {
            anchor = url.substring(index + 1);
            url = url.substring(0, index);
        }
        webView.loadUrl(url);
    }

    public void setOnUserAgreementListener(OnUserAgreementListener listener) {
        mListener = listener;
    }
}
