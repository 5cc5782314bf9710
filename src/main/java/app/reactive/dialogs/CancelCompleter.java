/*
 * Completes the captured emitter when the dialog is cancelled, so cancelling ends the wrapping
 * Completable normally rather than with an error.
 */
package app.reactive.dialogs;

import android.content.DialogInterface;

import io.reactivex.CompletableEmitter;

public final class CancelCompleter implements DialogInterface.OnCancelListener {
    private final CompletableEmitter emitter;

    public CancelCompleter(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        emitter.onComplete();
    }
}
