/*
 * Shows a titleless dialog with a message that the user cannot dismiss. newInstance stores the
 * message in the fragment arguments. onCreateDialog builds the window and then reads the message
 * back, so the text survives when the fragment is re-created. The dialog stays up until code
 * dismisses the fragment.
 */
package com.garrebex.vlj_common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrebex.vlj_g_b1.R;

public class ProgressSpinnerDialog extends DialogFragment {

    private static final String MESSAGE = "message";

    /**
     * Use this factory rather than the constructor, so that the message reaches onCreateDialog
     * through the arguments bundle.
     */
    public static ProgressSpinnerDialog newInstance(String message) {
        ProgressSpinnerDialog instance = new ProgressSpinnerDialog();

        Bundle arg = new Bundle();
        arg.putString(MESSAGE, message);

        instance.setArguments(arg);
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog d = new Dialog(getActivity());

        Window window = d.getWindow();
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        // Colour 0 is fully transparent, so only the layout's own background is drawn.
        window.setBackgroundDrawable(new ColorDrawable(0));

        d.setContentView(R.layout.fragment_dialog_progress_spinner);
        d.setCanceledOnTouchOutside(false);
        d.setCancelable(false);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The dialog takes ninety percent of the screen width, truncated to whole pixels; a
        // display 1080 pixels wide gives 972.
        int dialogWidth = (int) (metrics.widthPixels * 0.90);

        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = dialogWidth;
        d.getWindow().setAttributes(lp);

        String message = getArguments().getString(MESSAGE);
        TextView messageTextView = (TextView) d.findViewById(R.id.messageTextView);
        messageTextView.setText(message);

        d.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming Back and Search, together with setCancelable(false), keeps the dialog
                // on screen; every other key passes through.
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
}
