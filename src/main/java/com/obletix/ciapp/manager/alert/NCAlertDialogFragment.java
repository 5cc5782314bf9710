/*
 * A DialogFragment that shows an AlertDialog built from up to four strings and reports button
 * presses and cancels to an NCAlertDialogListener. getInstance() stores only the non-empty strings
 * in the arguments bundle, onCreate() reads them back, and onCreateDialog() adds only the parts
 * that exist. A click that arrives while the fragment is not resumed is recorded and replayed in
 * onStart(). The listener is not part of the arguments, so after the framework recreates the
 * fragment it stays null until setListener() is called again.
 */
package com.obletix.ciapp.manager.alert;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

public class NCAlertDialogFragment extends DialogFragment {

    /**
     * These keys index the arguments bundle, which the framework keeps across fragment recreation,
     * so the texts survive it.
     */
    protected static final String SAVE_KEY_TITLE = "title";
    protected static final String SAVE_KEY_MESSAGE = "msg";
    protected static final String SAVE_KEY_POSITIVE_BUTTON = "pos";
    protected static final String SAVE_KEY_NEGATIVE_BUTTON = "neg";

    protected String mTitle;
    protected String mMessage;
    protected String mPositiveButtonText;
    protected String mNegativeButtonText;

    /**
     * Held only in memory, so a recreated fragment starts with no listener.
     */
    protected NCAlertDialogListener mListener;
    /**
     * Set by DialogButtonOnClickListener when a click comes in while the fragment is not resumed,
     * and checked in onStart().
     */
    private DialogButtonClickedInBackground mDialogButtonClickedInBackground;
    protected DialogButtonOnClickListener mDialogOnClickListener;

    public static NCAlertDialogFragment getInstance(String title, String message
            , String positiveButtonText, String negativeButtonText, NCAlertDialogListener listener) {
        Bundle argument = new Bundle();
        // TextUtils.isEmpty treats null and "" alike, so for example passing "" as
        // negativeButtonText yields a dialog with no negative button.
        if (!TextUtils.isEmpty(title)) {
            argument.putString(SAVE_KEY_TITLE, title);
        }
        if (!TextUtils.isEmpty(message)) {
            argument.putString(SAVE_KEY_MESSAGE, message);
        }
        if (!TextUtils.isEmpty(positiveButtonText)) {
            argument.putString(SAVE_KEY_POSITIVE_BUTTON, positiveButtonText);
        }
        if (!TextUtils.isEmpty(negativeButtonText)) {
            argument.putString(SAVE_KEY_NEGATIVE_BUTTON, negativeButtonText);
        }

        NCAlertDialogFragment fragment = new NCAlertDialogFragment();
        fragment.setArguments(argument);
        fragment.setListener(listener);
        return fragment;
    }

    public void setListener(NCAlertDialogListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle argument = getArguments();
        // getArguments() must be non-null; creating the fragment through getInstance() guarantees
        // this.
        mTitle = argument.getString(SAVE_KEY_TITLE);
        mMessage = argument.getString(SAVE_KEY_MESSAGE);
        mPositiveButtonText = argument.getString(SAVE_KEY_POSITIVE_BUTTON);
        mNegativeButtonText = argument.getString(SAVE_KEY_NEGATIVE_BUTTON);

        // One listener serves both buttons; the which argument tells them apart.
        mDialogOnClickListener = new DialogButtonOnClickListener();

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        if (mTitle != null) {
            dialogBuilder.setTitle(mTitle);
        }
        if (mMessage != null) {
            dialogBuilder.setMessage(mMessage);
        }
        if (mPositiveButtonText != null) {
            dialogBuilder.setPositiveButton(mPositiveButtonText, mDialogOnClickListener);
        }
        if (mNegativeButtonText != null) {
            dialogBuilder.setNegativeButton(mNegativeButtonText, mDialogOnClickListener);
        }

        Dialog alertDialog = dialogBuilder.create();
        // A touch outside the dialog cancels it, which reaches onCancel() and then the listener's
        // onCancel.
        alertDialog.setCanceledOnTouchOutside(true);
        return alertDialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart() runs before the fragment is resumed, so this class's own onDismiss would
        // ignore the call. super.onDismiss is called directly to dismiss the dialog, then the
        // stored click is delivered.
        if (mDialogButtonClickedInBackground != null) {
            super.onDismiss(getDialog());
            dispatchDialogButtonClickEvent(mDialogButtonClickedInBackground.whichButton);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Only let the framework handle the dismissal while the fragment is resumed.
        if (isResumed()) {
            super.onDismiss(dialog);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The framework handles the cancel first, then the listener is told.
        super.onCancel(dialog);
        if (mListener != null) {
            mListener.onCancel(this);
        }
    }

    protected void dispatchDialogButtonClickEvent(int which) {
        // Only the positive and negative buttons are mapped; any other value is ignored, and no
        // neutral button is ever set.
        switch (which) {
            case Dialog.BUTTON_NEGATIVE:
                if (mListener != null) {
                    mListener.onNegativeButtonClick(this);
                }
                break;
            case Dialog.BUTTON_POSITIVE:
                if (mListener != null) {
                    mListener.onPositiveButtonClick(this);
                }
                break;
        }
    }

    protected class DialogButtonOnClickListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (isResumed()) {  // just in case the click event happened when the activity was already stopped.
                dispatchDialogButtonClickEvent(which);
            } else {
                // The click is stored rather than dropped so that onStart() can deliver it once
                // the fragment is visible again.
                mDialogButtonClickedInBackground = new DialogButtonClickedInBackground(which);
            }
        }
    }

    /**
     * An immutable holder for the pending button id.
     */
    private static class DialogButtonClickedInBackground {
        final int whichButton;

        private DialogButtonClickedInBackground(int whichButton) {
            this.whichButton = whichButton;
        }
    }

    /**
     * Each callback receives the fragment that raised it, so one listener can tell several dialogs
     * apart.
     */
    public interface NCAlertDialogListener {

        void onPositiveButtonClick(NCAlertDialogFragment alertDialogFragment);

        void onNegativeButtonClick(NCAlertDialogFragment alertDialogFragment);

        void onCancel(NCAlertDialogFragment alertDialogFragment);

    }
}
