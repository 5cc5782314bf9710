/*
 * Shared action whose run does nothing, for use wherever a callback is required.
 */
package app.proof.receipt;

import io.reactivex.functions.Action;

public final class ReceiptCloseAction implements Action {
    public static final ReceiptCloseAction INSTANCE = new ReceiptCloseAction();

    private ReceiptCloseAction() {}

    @Override
    public final void run() {}
}
