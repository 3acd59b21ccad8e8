/*
 * Builds a ProgressDialog inside a dialog fragment from an argument Bundle that the nested Builder
 * fills, and reports button clicks and cancellation to a callback receiver. Builder.create stores
 * only the options that were set, under fixed keys, and onCreateDialog reads the same keys back,
 * so the two must stay in step. The receiver is chosen when the dialog is created: the target
 * fragment first, then the hosting activity, else a do-nothing stub. A caller-supplied params
 * Bundle travels in the arguments and is handed back with every callback.
 */
package com.garrebex.vlj_g_b1.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

/**
 * プログレスダイアログ
 */
public final class MyProgressFragment extends BaseDialogFragment {

    /**
     * Set only in onCreateDialog; onCancel reads it, which works because a dialog cannot be
     * cancelled before it has been created.
     */
    private DialogCallbacks mCallbacks = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Assumes arguments exist; create() always sets them, so an instance made without the
        // Builder fails at the first containsKey.
        final Bundle args = getArguments();
        // A target fragment that implements DialogCallbacks wins over the activity; if neither
        // does, the empty stub below lets the click and cancel paths call mCallbacks without null
        // checks.
        if (getTargetFragment() != null && getTargetFragment() instanceof DialogCallbacks) {
            mCallbacks = (DialogCallbacks) getTargetFragment();
        } else if (getActivity() instanceof DialogCallbacks) {
            mCallbacks = (DialogCallbacks) getActivity();
        } else {
            mCallbacks = new DialogCallbacks() {

                @Override
                public void onDialogClicked(String dialogTag, Bundle params, int buttonType, boolean isChecked,
                        String checkTitle) {
                }

                @Override
                public void onDialogCancelled(String dialogTag, Bundle params) {
                }
            };
        }

        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the DialogInterface button constant (positive, negative or neutral);
                // the check flag and check title are fixed to false and null. The params Bundle is
                // null when the Builder never got setParams.
                mCallbacks.onDialogClicked(getTag(), getArguments().getBundle("params"), which, false, null);
            }
        };

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // Without a style key the ProgressDialog keeps its default style.
        if (args.containsKey("style")) {
            dialog.setProgressStyle(args.getInt("style"));
        }
        // For the title, the message and each button, a resource id takes precedence over a
        // literal string. create() already writes at most one of each pair.
        if (args.containsKey("title_id")) {
            dialog.setTitle(args.getInt("title_id"));
        } else if (args.containsKey("title")) {
            dialog.setTitle(args.getString("title"));
        }
        if (args.containsKey("message_id")) {
            dialog.setMessage(getString(args.getInt("message_id")));
        } else if (args.containsKey("message")) {
            dialog.setMessage(args.getString("message"));
        }
        // All three buttons share one listener and are told apart by which; a button appears only
        // if one of its label keys is present.
        if (args.containsKey("positive_text_id")) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(args.getInt("positive_text_id")), listener);
        } else if (args.containsKey("positive_text")) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, args.getString("positive_text"), listener);
        }
        if (args.containsKey("negative_text_id")) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(args.getInt("negative_text_id")), listener);
        } else if (args.containsKey("negative_text")) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, args.getString("negative_text"), listener);
        }
        if (args.containsKey("neutral_text_id")) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(args.getInt("neutral_text_id")), listener);
        } else if (args.containsKey("neutral_text")) {
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, args.getString("neutral_text"), listener);
        }
        return dialog;
    }

    @Override
    public void onCancel(final DialogInterface dialog) {

        // Fires when the dialog is cancelled, which setCancelable(false) in the Builder prevents;
        // button clicks go through onDialogClicked instead.
        mCallbacks.onDialogCancelled(getTag(), getArguments().getBundle("params"));
    }

    /**
     * Collects dialog options and turns them into the fragment's arguments. Each int id field uses
     * -1 to mean unset, so an id setter and a String setter for the same item can both be called
     * and the id wins: setTitle(someId).setTitle("Hi") stores only "title_id".
     */
    public static class Builder {

        private int mStyle = -1;
        private String mTitle;
        private int mTitleId = -1;
        private String mMessage;
        private int mMessageId = -1;
        private String mPositiveText;
        private int mPositiveTextId = -1;
        private String mNegativeText;
        private int mNegativeTextId = -1;
        private String mNeutralText;
        private int mNeutralTextId = -1;
        /**
         * Defaults to true, so the dialog can be cancelled unless the caller opts out.
         */
        private boolean mCancelable = true;
        private Bundle mParams;
        private Fragment mTargetFragment;
        private int mRequestCode;

        public Builder setStyle(final int style) {
            mStyle = style;
            return this;
        }

        public Builder setTitle(final String title) {
            mTitle = title;
            return this;
        }

        public Builder setTitle(final int titleId) {
            mTitleId = titleId;
            return this;
        }

        public Builder setMessage(final String message) {
            mMessage = message;
            return this;
        }

        public Builder setMessage(final int messageId) {
            mMessageId = messageId;
            return this;
        }

        public Builder setPositiveText(final String positiveText) {
            mPositiveText = positiveText;
            return this;
        }

        public Builder setPositiveText(final int positiveTextId) {
            mPositiveTextId = positiveTextId;
            return this;
        }

        public Builder setNegativeText(final String negativeText) {
            mNegativeText = negativeText;
            return this;
        }

        public Builder setNegativeText(final int negativeTextId) {
            mNegativeTextId = negativeTextId;
            return this;
        }

        public Builder setNeutralText(final String neutralText) {
            mNeutralText = neutralText;
            return this;
        }

        public Builder setNeutralText(final int neutralTextId) {
            mNeutralTextId = neutralTextId;
            return this;
        }

        public Builder setCancelable(final boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setParams(final Bundle params) {
            // Stores a copy, so keys added to the caller's Bundle later do not reach the dialog's
            // arguments.
            mParams = new Bundle(params);
            return this;
        }

        /**
         * The request code only takes effect with a non-null target fragment, because create()
         * skips setTargetFragment for null.
         */
        public Builder setTargetFragment(final Fragment targetFragment, final int requestCode) {
            mTargetFragment = targetFragment;
            mRequestCode = requestCode;
            return this;
        }

        public MyProgressFragment create() {

            MyProgressFragment f = new MyProgressFragment();
            if (mTargetFragment != null) {
                f.setTargetFragment(mTargetFragment, mRequestCode);
            }
            final Bundle args = new Bundle();
            // -1 means unset, so a style value of -1 can never be passed through.
            if (mStyle != -1) {
                args.putInt("style", mStyle);
            }
            if (mTitleId != -1) {
                args.putInt("title_id", mTitleId);
            } else if (mTitle != null) {
                args.putString("title", mTitle);
            }
            if (mTitleId != -1) {
                args.putInt("title_id", mTitleId);
            } else if (mTitle != null) {
                args.putString("title", mTitle);
            }
            if (mMessageId != -1) {
                args.putInt("message_id", mMessageId);
            } else if (mMessage != null) {
                args.putString("message", mMessage);
            }
            // Button labels given as Strings are dropped when empty, so an empty label produces no
            // button; title and message strings are kept unless null, so an empty title is still
            // written.
            if (mPositiveTextId != -1) {
                args.putInt("positive_text_id", mPositiveTextId);
            } else if (!TextUtils.isEmpty(mPositiveText)) {
                args.putString("positive_text", mPositiveText);
            }
            if (mNegativeTextId != -1) {
                args.putInt("negative_text_id", mNegativeTextId);
            } else if (!TextUtils.isEmpty(mNegativeText)) {
                args.putString("negative_text", mNegativeText);
            }
            if (mNeutralTextId != -1) {
                args.putInt("neutral_text_id", mNeutralTextId);
            } else if (!TextUtils.isEmpty(mNeutralText)) {
                args.putString("neutral_text", mNeutralText);
            }
            // Stored under "params", the key the click listener and onCancel read back.
            if (mParams != null) {
                args.putBundle("params", mParams);
            }
            // Cancelability is set on the fragment itself rather than stored in the arguments;
            // onCreateDialog never reads it.
            f.setCancelable(mCancelable);
            f.setArguments(args);
            return f;
        }
    }
}
