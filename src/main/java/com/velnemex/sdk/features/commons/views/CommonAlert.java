/*
 * Shows a dialog fragment that can't be cancelled, with an optional title, an optional message and
 * up to two buttons, and returns the user's choice as an RxJava Single. newInstance stores only
 * the non-null arguments in a Bundle. onCreateDialog reads each one back with -1 as the default
 * for a missing value, and shows a view only when its value is present. showAlertForResult keeps
 * the Single's emitter and shows the fragment on subscription. The button handlers then emit true
 * or false and dismiss the dialog.
 */
package com.velnemex.sdk.features.commons.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velnemex.sdk.R;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

public class CommonAlert extends DialogFragment {

    public static final String                 ARGS_TITLE_RES_KEY = "ARGS_TITLE_RES_KEY";
    public static final String                 ARGS_MESSAGE_KEY = "ARGS_MESSAGE_KEY";
    public static final String                 ARGS_MESSAGE_RES_KEY = "ARGS_MESSAGE_RES_KEY";
    public static final String                 ARGS_POSITIVE_RES_BUTTON_KEY = "ARGS_POSITIVE_RES_BUTTON_KEY";
    public static final String                 ARGS_NEGATIVE_RES_BUTTON_KEY = "ARGS_NEGATIVE_RES_BUTTON_KEY";
    /**
     * Set when the Single from showAlertForResult is subscribed. It stays null if the fragment is
     * shown some other way, and then the buttons only dismiss.
     */
    public SingleEmitter<Boolean>           mEmitter;

    /**
     * A null parameter is left out of the Bundle, which makes onCreateDialog hide the matching
     * view.
     */
    public static CommonAlert newInstance( Integer titleRes,
                                                    Integer messageRes,
                                                    String messageString,
                                                    Integer positiveButtonRes,
                                                    Integer negativeButtonRes) {
        CommonAlert  fragment = new CommonAlert();
        Bundle       args = new Bundle();

        if (titleRes != null) {
            args.putInt(ARGS_TITLE_RES_KEY, titleRes);
        }
        if (messageRes != null) {
            args.putInt(ARGS_MESSAGE_RES_KEY, messageRes);
        }
        if (messageString != null) {
            args.putString(ARGS_MESSAGE_KEY, messageString);
        }
        if (positiveButtonRes != null) {
            args.putInt(ARGS_POSITIVE_RES_BUTTON_KEY, positiveButtonRes);
        }
        if (negativeButtonRes != null) {
            args.putInt(ARGS_NEGATIVE_RES_BUTTON_KEY, negativeButtonRes);
        }
        fragment.setArguments(args);
        return (fragment);
    }

    @Override
    public Dialog onCreateDialog(Bundle saved) {
        Activity activity = getActivity();
        if (activity == null) {
            throw new IllegalArgumentException("Activity cannot be null");
        }

        View alertView = activity.getLayoutInflater().inflate(R.layout.shm_alert_common, null);
        // Only ids above 0 are displayed, so a stored 0 or negative id is handled the same as a
        // missing one.
        int titleRes = getArguments().getInt(ARGS_TITLE_RES_KEY, -1);
        TextView titleTextView = alertView.findViewById(R.id.alert_common_title_text_view);
        if (titleRes > 0) {
            titleTextView.setText(titleRes);
            titleTextView.setVisibility(View.VISIBLE);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        int messageRes = getArguments().getInt(ARGS_MESSAGE_RES_KEY, -1);
        String messageString = getArguments().getString(ARGS_MESSAGE_KEY);
        TextView messageTextView = alertView.findViewById(R.id.alert_common_message_text_view);
        // If both a message resource and a message string were supplied, the resource wins and the
        // string is ignored.
        if (messageRes > 0) {
            messageTextView.setText(messageRes);
            messageTextView.setVisibility(View.VISIBLE);
        } else if (messageString != null) {
            messageTextView.setText(messageString);
            messageTextView.setVisibility(View.VISIBLE);
        } else {
            messageTextView.setVisibility(View.GONE);
        }

        int positiveButtonRes = getArguments().getInt(ARGS_POSITIVE_RES_BUTTON_KEY, -1);
        VelnemexButton positiveButton = alertView.findViewById(R.id.alert_common_positive_button);

        if (positiveButtonRes > 0) {
            positiveButton.setText(positiveButtonRes);
            // Emits true and then dismisses. A Single keeps only its first result, so later clicks
            // do not change the outcome.
            positiveButton.setOnClickListener((view -> {
                if (mEmitter != null) {
                    mEmitter.onSuccess(true);
                }
                dismiss();
            }));
            positiveButton.setVisibility(View.VISIBLE);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        int negativeButtonRes = getArguments().getInt(ARGS_NEGATIVE_RES_BUTTON_KEY, -1);
        VelnemexButton negativeButton = alertView.findViewById(R.id.alert_common_negative_button);
        if (negativeButtonRes > 0) {
            negativeButton.setText(negativeButtonRes);
            // Emits false, so the subscriber can tell the negative button from the positive one.
            negativeButton.setOnClickListener((view -> {
                if (mEmitter != null) {
                    mEmitter.onSuccess(false);
                }
                dismiss();
            }));
            negativeButton.setVisibility(View.VISIBLE);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        ShmAlertBuilder builder = new ShmAlertBuilder(activity);
        builder.setView(alertView);
        AlertDialog dialog = builder.create();
        // Because the dialog can't be cancelled, the back key and taps outside do not close it,
        // and the Single completes only through a button. With neither button shown, nothing is
        // ever emitted.
        setCancelable(false);
        // A transparent window background lets the inflated layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return (dialog);
    }

    public Single<Boolean> showAlertForResult(FragmentManager fragmentManager) {
        // Nothing is shown until the returned Single is subscribed. The emitter field then refers
        // to the latest subscriber.
        return Single.create( emitter -> {
            mEmitter = emitter;
            show(fragmentManager, "dialog");
        });
    }
}
