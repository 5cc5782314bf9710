/*
 * Action with one shared instance; run returns immediately without side effects.
 */
package app.proof.receipt;

import io.reactivex.functions.Action;

public final class ReceiptStopAction implements Action {
    public static final ReceiptStopAction INSTANCE = new ReceiptStopAction();

    private ReceiptStopAction() {}

    @Override
    public final void run() {}
}
