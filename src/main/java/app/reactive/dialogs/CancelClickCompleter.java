/*
 * Dialog button listener that completes the captured CompletableEmitter on click, whatever button
 * was pressed, so a Completable wrapping the dialog ends normally.
 */
package app.reactive.dialogs;

import android.content.DialogInterface;

import io.reactivex.CompletableEmitter;

public final class CancelClickCompleter implements DialogInterface.OnClickListener {
    private final CompletableEmitter emitter;

    public CancelClickCompleter(CompletableEmitter emitter) {
        this.emitter = emitter;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        emitter.onComplete();
    }
}
