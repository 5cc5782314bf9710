package com.obletix.ciapp.ui.shared.templates.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.obletix.mobile.foundation.LFLog;

/**
 * Definition for all NC dialog templates.
 */
public abstract class NCDialogFragmentTemplate implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {
    /**
     * The host must forward onAttach, onActivityCreated, onStart, onResume, onPause, onStop,
     * onDestroyView and onSaveInstanceState in the usual lifecycle order.
     */
    private static final String SAVED_DIALOG_STATE_TAG = "savedDialogState";
    private Activity mActivity;
    private Dialog mDialog;
    private NCDialogFragmentTemplateListener mListener;

    private boolean mIsPaused = false;

    /**
     * Called to setup the dialog with listeners and parameters.
     *
     * @param savedInstanceState is the Bundle object restored from the previous dialog.
     * @param activity           is the parent activity.
     * @return The Dialog that was created and properly configured.
     */
    protected Dialog setupDialog(final Bundle savedInstanceState, final Activity activity) {
        // Subclasses must return a non-null dialog; the configuration below uses it.
        Dialog dialog = onCreateDialog(savedInstanceState, activity);
        if (null == dialog) {
            LFLog.assertFail("LUFramework", "onCreateDialog should not return a null Dialog.");
        }

        dialog.setOwnerActivity(activity);
        // A cancel from the back key also dismisses the dialog, so onDismiss handles both.
        dialog.setCancelable(true);
        dialog.setOnCancelListener(this);
        dialog.setOnDismissListener(this);
        return dialog;
    }

    /**
     * Called to create the actual dialog that will be displayed.
     *
     * @param savedInstanceState the Bundle object saved from the previous dialog.
     * @param context            the context for the dialog.
     * @return the dialog object to be displayed.
     */
    protected abstract Dialog onCreateDialog(final Bundle savedInstanceState, final Context context);

    /**
     * Notifies the NCDialogFragmentTemplate that it is now attached to an activity.
     *
     * @param activity the activity that is attached to the NCDialogFragmentTemplate.
     */
    public void onAttach(final Activity activity) {
        mActivity = activity;
    }

    /**
     * Notifies the dialog fragment template that its activity has been created.
     *
     * @param savedInstanceState Bundle the objects that were saved from the prior dialog.
     */
    public void onActivityCreated(final Bundle savedInstanceState) {
        // onAttach must have run first. mActivity is the context and owner of the dialog.
        mDialog = setupDialog(savedInstanceState, mActivity);

        if (null != savedInstanceState) {
            Bundle dialogState = savedInstanceState.getBundle(SAVED_DIALOG_STATE_TAG);
            if (null != dialogState) {
                // State is restored onto the new dialog before onStart shows it.
                mDialog.onRestoreInstanceState(dialogState);
            }
        }
    }

    /**
     * Notifies the dialog fragment template that it should show.
     */
    public void onStart() {
        // Shows the dialog built in onActivityCreated. After onStop it shows the same hidden
        // dialog again.
        if (null != mDialog) {
            mDialog.show();
        }
    }

    /**
     * Notifies the dialog fragment template that it has been resumed from a paused state.
     */
    public void onResume() {
        // Cleared so that dismissals from now on count as the user's and reach the listener.
        mIsPaused = false;
    }

    /**
     * Notifies the dialog fragment template that it has been paused.
     */
    public void onPause() {
        // While set, a dismissal is treated as system-initiated and the listener is not told.
        mIsPaused = true;
    }

    /**
     * Notifies the dialog fragment template that it is now hidden.
     */
    public void onStop() {
        if (null != mDialog) {
            // Hide rather than dismiss keeps the dialog and its state for the next onStart.
            mDialog.hide();
        }
    }

    /**
     * Notifies the dialog fragment template that its view has been destroyed.
     */
    public void onDestroyView() {
        dismissInternal();
    }

    /**
     * Notifies the dialog fragment template to save its objects that may be lost with a context switch.
     *
     * @param outState Bundle to hold the objects to be preserved.
     */
    public void onSaveInstanceState(final Bundle outState) {
        if (null == mDialog) {
            return;
        }
        Bundle dialogState = mDialog.onSaveInstanceState();
        if (null != dialogState) {
            outState.putBundle(SAVED_DIALOG_STATE_TAG, dialogState);
        }
    }

    /**
     * Notifies the dialog fragment template that its dialog was canceled.
     *
     * @param dialog the dialog object that is being canceled.
     */
    @Override
    public void onCancel(final DialogInterface dialog) {
        // do nothing
    }

    /**
     * Notifies the dialog fragment template that its dialog has been dismissed.
     *
     * @param dialog the dialog object that has been dismissed.
     */
    @Override
    public void onDismiss(final DialogInterface dialog) {
        // If the fragment is paused then dismiss was initiated by the system.
        if (!mIsPaused) {
            // Only a dismissal while resumed reaches the listener. A teardown after onPause, such
            // as the one from onDestroyView, does not.
            dispatchOnDismiss();
        }
        // Drops the reference so onStop and later dismissInternal calls skip the closed dialog.
        dismissInternal();
    }

    /**
     * @return The listener defined to set handlers for the dismiss events.
     */
    public NCDialogFragmentTemplateListener getListener() {
        return mListener;
    }

    /**
     * Sets the listener for any dismiss events.
     *
     * @param listener the listener object.
     */
    public void setListener(final NCDialogFragmentTemplateListener listener) {
        this.mListener = listener;
    }

    /**
     * Dismisses and kills the object reference on the dialog.
     */
    private void dismissInternal() {
        if (null != mDialog) {
            mDialog.dismiss();
            // Cleared so that repeated calls, including the one reached from onDismiss, do
            // nothing.
            mDialog = null;
        }
    }

    /**
     * Internal method to dispatch the dismiss event.
     */
    protected void dispatchOnDismiss() {
        NCDialogFragmentTemplateListener listener = getListener();
        if (null != listener) {
            listener.onDismiss(this);
        }
    }

    /**
     * @return the activity for the dialog.
     */
    public Activity getActivity() {
        return mActivity;
    }

    /**
     * @return the dialog object for the dialog.
     */
    public Dialog getDialog() {
        return mDialog;
    }

    /**
     * Interface for the listeners to dialogs.
     */
    public interface NCDialogFragmentTemplateListener {
        /**
         * Triggered when the dialog has been dismissed.
         *
         * @param dialogTemplate the dialog object that has been dismissed.
         */
        void onDismiss(NCDialogFragmentTemplate dialogTemplate);
    }
}
