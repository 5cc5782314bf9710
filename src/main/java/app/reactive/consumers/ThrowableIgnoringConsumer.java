/*
 * Shared error consumer that accepts any throwable, including null, and does nothing with it.
 */
package app.reactive.consumers;

import io.reactivex.functions.Consumer;

public final class ThrowableIgnoringConsumer implements Consumer<Throwable> {
    public static final ThrowableIgnoringConsumer INSTANCE = new ThrowableIgnoringConsumer();

    private ThrowableIgnoringConsumer() {}

    @Override
    public final void accept(Throwable throwable) {}
}
