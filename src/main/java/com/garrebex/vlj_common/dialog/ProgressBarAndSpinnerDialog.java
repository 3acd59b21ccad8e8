/*
 * Shows a non-cancelable progress dialog with a message, a bar scaled to maxSize and a count text
 * "(n / max)", so the bar and the count can use different ranges. onCreateDialog reads both limits
 * and keeps the bar and count views. setProgress then moves the bar directly and posts the count
 * to progressHandler, which rewrites the text on the thread that created the fragment. changeMax
 * and setMessage change the dialog after it is shown.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garrebex.vlj_g_b1.R;

public class ProgressBarAndSpinnerDialog extends DialogFragment {

    private static final String MAX_SIZE = "max_size";
    private static final String MAX = "max";
    private static final String MESSAGE = "message";
    /**
     * Upper limit shown in the count text, read in onCreateDialog, and 0 until then.
     */
    private int max;
    /**
     * Range of the progress bar, read in onCreateDialog.
     */
    private int maxSize;
    /**
     * Bound to the Looper of the thread that creates the fragment. Counts sent from setProgress
     * are therefore written to the TextView on that thread.
     */
    private final Handler progressHandler = new Handler() {
        public void handleMessage(Message msg) {
            // With max 3, a message carrying 2 sets the text to "(2 / 3)".
            int progress = msg.getData().getInt("progress");
            progressTextView.setText("(" + progress + " / " + max + ")");
        }
    };

    /**
     * ProgressBarの最大値と回数表示の最大値を同じ値にする
     */
    public static ProgressBarAndSpinnerDialog newInstance(String message, int max) {
        ProgressBarAndSpinnerDialog instance = new ProgressBarAndSpinnerDialog();
        Bundle arg = new Bundle();
        arg.putString(MESSAGE, message);
        arg.putInt(MAX, max);
        arg.putInt(MAX_SIZE, max);
        instance.setArguments(arg);
        return instance;
    }

    /**
     * ProgressBarの最大値をmaxSize、回数表示の最大値をmaxにする
     */
    public static ProgressBarAndSpinnerDialog newInstance(String message, int max, int maxSize) {
        ProgressBarAndSpinnerDialog instance = new ProgressBarAndSpinnerDialog();
        Bundle arg = new Bundle();
        arg.putString(MESSAGE, message);
        arg.putInt(MAX, max);
        arg.putInt(MAX_SIZE, maxSize);
        instance.setArguments(arg);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back and Search are swallowed below, and cancelling is turned off, so only the code can
        // close this dialog.
        Dialog d = new Dialog(getActivity());

        Window window = d.getWindow();
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.setBackgroundDrawable(new ColorDrawable(0));
        d.setContentView(R.layout.fragment_dialog_progress_bar_and_spinner);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dialogWidth = (int) (metrics.widthPixels * 0.9);
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = dialogWidth;
        d.getWindow().setAttributes(lp);

        Bundle args = getArguments();
        String message = args.getString(MESSAGE);
        // With newInstance("Loading", 3, 300), the bar runs 0..300 while the count text runs to 3.
        maxSize = args.getInt(MAX_SIZE);
        progressBar = (ProgressBar) d.findViewById(R.id.progressBar);
        progressBar.setMax(maxSize);
        TextView messageTextView = (TextView) d.findViewById(R.id.messageTextView);
        messageTextView.setText(message);
        max = args.getInt(MAX);
        progressTextView = (TextView) d.findViewById(R.id.progressTextView);
        // The count starts at 1 rather than 0, e.g. "(1 / 5)" for max 5.
        progressTextView.setText("(1 / " + max + ")");

        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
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

        return d;
    }

    /**
     * These refer to the views of the dialog created by this instance.
     */
    private ProgressBar progressBar;
    private TextView progressTextView;

    /**
     * Resets the bar to 0 with a new range; the count text and its max are unchanged. A task may
     * call this before this dialog is created, and the bar then starts at maxSize.
     */
    public void changeMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(0);
        }
    }

    /**
     * Needs the dialog to exist, since it looks up the message view through getDialog.
     */
    public void setMessage(String message) {
        TextView messageTextView = (TextView) getDialog().findViewById(R.id.messageTextView);
        messageTextView.setText(message);
    }

    /**
     * progress is in bar units (0..maxSize) and count is in count units. For example,
     * setProgress(150, 2) with maxSize 300 and max 3 shows a half-full bar and "(2 / 3)".
     */
    public void setProgress(int progress, int count) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }

        // The count text is updated through the handler
        Message message = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt("progress", count);
        message.setData(bundle);
        // The count text changes only when the handler's thread processes this message, not at
        // once.
        progressHandler.sendMessage(message);
    }
}
