/*
 * Click listener that completes the stored CompletableEmitter for any button index, letting the
 * Completable built around the dialog finish successfully.
 */
package app.reactive.dialogs;

import android.content.DialogInterface;

import io.reactivex.CompletableEmitter;

public final class ConfirmClickCompleter implements DialogInterface.OnClickListener {
    private final CompletableEmitter emitter;

    public ConfirmClickCompleter(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        emitter.onComplete();
    }
}
