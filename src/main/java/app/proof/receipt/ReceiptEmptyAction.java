/*
 * Single shared instance of an action that performs no work when run.
 */
package app.proof.receipt;

import io.reactivex.functions.Action;

public final class ReceiptEmptyAction implements Action {
    public static final ReceiptEmptyAction INSTANCE = new ReceiptEmptyAction();

    private ReceiptEmptyAction() {}

    @Override
    public final void run() {}
}
