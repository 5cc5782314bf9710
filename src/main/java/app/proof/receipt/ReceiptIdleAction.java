/*
 * Stateless action singleton; calling run has no effect and returns immediately.
 */
package app.proof.receipt;

import io.reactivex.functions.Action;

public final class ReceiptIdleAction implements Action {
    public static final ReceiptIdleAction INSTANCE = new ReceiptIdleAction();

    private ReceiptIdleAction() {}

    @Override
    public final void run() {}
}
