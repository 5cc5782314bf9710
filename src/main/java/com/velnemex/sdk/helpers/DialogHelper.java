/*
 * Turns alert dialogs into RxJava sources: each method returns a Completable or Single that builds
 * and shows a ShmAlertBuilder dialog when subscribed. The button and cancel callbacks end the
 * stream. Because the dialog is created inside create, the subscription has to run on the main
 * thread. Each new subscription shows a new dialog.
 */
package com.velnemex.sdk.helpers;

import android.content.Context;

import com.velnemex.sdk.R;
import com.velnemex.sdk.core.model.sharedentities.ShmUserCancelledException;
import com.velnemex.sdk.features.commons.views.ShmAlertBuilder;

import io.reactivex.Completable;
import io.reactivex.Single;

public class DialogHelper {

    public DialogHelper() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * The dialog can't be dismissed by back or outside touch, so the Completable completes only
     * when OK is tapped.
     */
    public static Completable showCommonAlert(Context context, String message) {
        return Completable.create(emitter ->
                new ShmAlertBuilder(context)
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, (dialogInterface, i) -> emitter.onComplete())
                        .create()
                        .show());
    }

    /**
     * The dialog can be cancelled: positive emits true, while negative or cancelling emits false,
     * so the Single always ends with a value and never with an error.
     */
    public static Single<Boolean> showConfirmationAlert(Context context, String message, String positive, String negative) {
        return Single.create(emitter ->
                new ShmAlertBuilder(context)
                .setMessage(message)
                .setPositiveButton(positive, (dialogInterface, i) -> emitter.onSuccess(true))
                .setNegativeButton(negative, (dialogInterface, i) -> emitter.onSuccess(false))
                .setOnCancelListener(dialogInterface -> emitter.onSuccess(false))
                .create().show());
    }

    public static Completable showItemsMaxReachedAlert(Context context, String message) {
        return Completable.create(emitter ->
                new ShmAlertBuilder(context)
                        .setCancelable(false)
                        .setMessage(context.getString(R.string.shm_submission_scan_error_max_items_reached, message))
                        .setPositiveButton(context.getString(R.string.shm_common_error_alert_ok_button), (dialogInterface, i) -> emitter.onComplete())
                        .setOnCancelListener(dialogInterface -> emitter.onComplete())
                        .create()
                        .show());
    }

    public static Completable showLockedOfferAlert(Context context, String offerTitle, String message) {
        return Completable.create(emitter ->
            new ShmAlertBuilder(context)
                    .setCancelable(false)
                    .setTitle(offerTitle)
                    .setMessage(message)
                    .setPositiveButton(R.string.shm_submission_scan_alert_locked_continue_button, (dialog, which) -> emitter.onComplete())
                    .setNegativeButton(R.string.shm_submission_scan_alert_locked_cancel_button, (dialog, which) -> emitter.onError(new ShmUserCancelledException())).create().show());
    }

}
