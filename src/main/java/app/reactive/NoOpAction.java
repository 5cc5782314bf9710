/*
 * Singleton action with an empty run, for callbacks that must be supplied but need no work.
 */
package app.reactive;

import io.reactivex.functions.Action;

public final class NoOpAction implements Action {
    public static final NoOpAction INSTANCE = new NoOpAction();

    private NoOpAction() {
        // Private singleton
    }

    @Override
    public final void run() {
        // Do nothing
    }
}
