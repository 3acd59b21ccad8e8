/*
 * Shows a non-cancelable message dialog whose title, icon type, MID, message, button labels and
 * close behaviour all come from the fragment arguments. onCreateDialog reads the arguments and the
 * request id. Each button press reports that request id to the host's MessageDialogButtonListener
 * so the host can tell dialogs apart. The isClose flag decides whether a press also dismisses the
 * dialog or leaves it open for the host to close.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrebex.vlj_common.view.TextViewPlus;
import com.garrebex.vlj_g_b1.R;

/**
 * The host activity must implement MessageDialogButtonListener.
 */
public class MessageDialog extends DialogFragment {

    private static final String OK_BUTTON_LABEL = "ok_button_label";
    private static final String MESSAGE = "message";
    private static final String TYPE = "type";
    private static final String CANCEL_BUTTON_LABEL = "cancel_button_label";
    private static final String MID = "mid";
    private static final String TITLE = "title";
    private static final String REQUEST_ID = "request_id";

    /**
     * Its key is "is_cancel", but it stores the isClose flag.
     */
    private static final String IS_CLOSE = "is_cancel";

    /**
     * Host activity, set in onAttach.
     */
    private MessageDialogButtonListener mListener;
    /**
     * Copied from the arguments in onCreateDialog and passed back with every button callback.
     */
    private int mRequestId;

    /**
     * Icon types: TYPE_NONE hides the icon, TYPE_WARNING and TYPE_ERROR show their drawables.
     */
    public static final int TYPE_NONE = 0;
    public static final int TYPE_WARNING = 1;
    public static final int TYPE_ERROR = 2;

    /**
     * A null or empty cancelButtonLabel gives a dialog with only the OK button.
     */
    public static MessageDialog newInstance(int requestCode, String title,
            String message, String mid, int type,
            String okButtonLabel,
            String cancelButtonLabel, boolean isClose) {
        MessageDialog instance = new MessageDialog();
        Bundle arg = new Bundle();
        arg.putInt(REQUEST_ID, requestCode);
        arg.putString(TITLE, title);
        arg.putString(MESSAGE, message);
        arg.putString(MID, mid);
        arg.putInt(TYPE, type);
        arg.putString(OK_BUTTON_LABEL, okButtonLabel);

        arg.putString(CANCEL_BUTTON_LABEL, cancelButtonLabel);
        arg.putBoolean(IS_CLOSE, isClose);
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        // Fails with ClassCastException when the host does not implement the listener.
        mListener = (MessageDialogButtonListener) activity;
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
        dialog.setContentView(R.layout.dialog_message);
        // ダイアログ以外の所をタッチしても、キャンセル処理を行わない
        dialog.setCanceledOnTouchOutside(false);

        // 戻るボタンによるキャンセルを行わない
        dialog.setCancelable(false);

        // ダイアログのサイズ指定
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // 横幅90%
        int dialogWidth = (int) (metrics.widthPixels * 0.9);
        // Only the width is fixed, e.g. 972 px on a 1080 px wide screen, and the height follows
        // the content.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = dialogWidth;
        dialog.getWindow().setAttributes(lp);

        // Read from the arguments on every creation, so a recreated dialog reports the same id.
        mRequestId = getArguments().getInt(REQUEST_ID);

        String title = getArguments().getString(TITLE);
        String message = getArguments().getString(MESSAGE);
        String mid = getArguments().getString(MID);
        final int type = getArguments().getInt(TYPE);
        String okButtonLabel = getArguments().getString(OK_BUTTON_LABEL);
        String cancelButtonLabel = getArguments().getString(CANCEL_BUTTON_LABEL);
        final boolean isClose = getArguments().getBoolean(IS_CLOSE);

        // Swallows Back and Search so only the buttons act on the dialog.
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

        TextView titleTextView = (TextView) dialog.findViewById(R.id.titleTextView);
        titleTextView.setText(title);

        ImageView imageView = (ImageView) dialog.findViewById(R.id.imageView);
        switch (type) {
            case TYPE_NONE:
                imageView.setVisibility(View.GONE);
                break;
            case TYPE_WARNING:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.warning);
                break;
            case TYPE_ERROR:
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(R.drawable.error);
                break;
            // Any other type value leaves the ImageView as the layout defines it.
            default:
                break;
        }

        TextView midTextView = (TextView) dialog.findViewById(R.id.midTextView);
        // An empty or null mid hides the line. Otherwise mid "A1" shows as "MID:A1".
        if (TextUtils.isEmpty(mid)) {
            midTextView.setVisibility(View.GONE);
        } else {
            midTextView.setVisibility(View.VISIBLE);
            midTextView.setText(String.format("MID:%s", mid));
        }

        TextView messageTextView = (TextView) dialog.findViewById(R.id.messageTextView);
        messageTextView.setText(message);

        TextViewPlus button1 = (TextViewPlus) dialog.findViewById(R.id.button1);
        button1.setText(okButtonLabel);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With isClose false, the dialog stays open after the callback, and the host must
                // dismiss it itself.
                if (isClose) {
                    dialog.dismiss();
                }
                mListener.onMessageDialogButtonOK(mRequestId);
            }
        });

        TextViewPlus button2 = (TextViewPlus) dialog.findViewById(R.id.button2);
        // Without a label, the cancel button is hidden and never gets a click listener.
        if (TextUtils.isEmpty(cancelButtonLabel)) {
            button2.setVisibility(View.GONE);
        } else {
            button2.setVisibility(View.VISIBLE);
            button2.setText(cancelButtonLabel);
            button2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClose) {
                        dialog.dismiss();
                    }
                    mListener.onMessageDialogButtonCancel(mRequestId);
                }
            });
        }

        return dialog;
    }

    /**
     * Both callbacks receive the request id given to newInstance.
     */
    public interface MessageDialogButtonListener {
        void onMessageDialogButtonOK(int requestCode);

        void onMessageDialogButtonCancel(int requestCode);
    }

}
