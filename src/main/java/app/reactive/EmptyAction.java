/*
 * Shared action whose run returns without doing anything.
 */
package app.reactive;

import io.reactivex.functions.Action;

public final class EmptyAction implements Action {
    public static final EmptyAction INSTANCE = new EmptyAction();

    private EmptyAction() {}

    @Override
    public final void run() {}
}
