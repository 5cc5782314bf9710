/*
 * Shared instance of an action whose run body is empty, so invoking it changes nothing.
 */
package app.proof.receipt;

import io.reactivex.functions.Action;

public final class ReceiptResetAction implements Action {
    public static final ReceiptResetAction INSTANCE = new ReceiptResetAction();

    private ReceiptResetAction() {}

    @Override
    public final void run() {}
}
