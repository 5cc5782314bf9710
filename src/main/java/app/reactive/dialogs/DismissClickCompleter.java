/*
 * Click listener that signals completion on the stored CompletableEmitter regardless of which
 * button fired, so the Completable around the dialog finishes without error.
 */
package app.reactive.dialogs;

import android.content.DialogInterface;

import io.reactivex.CompletableEmitter;

public final class DismissClickCompleter implements DialogInterface.OnClickListener {
    private final CompletableEmitter emitter;

    public DismissClickCompleter(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        emitter.onComplete();
    }
}
