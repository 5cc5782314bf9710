/*
 * Action singleton with an empty run, usable as a completion callback that should ignore the
 * event.
 */
package app.proof.receipt;

import io.reactivex.functions.Action;

public final class ReceiptNoOpAction implements Action {
    public static final ReceiptNoOpAction INSTANCE = new ReceiptNoOpAction();

    private ReceiptNoOpAction() {
        // Private singleton
    }

    @Override
    public final void run() {
        // Do nothing
    }
}
