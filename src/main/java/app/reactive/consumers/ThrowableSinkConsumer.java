/*
 * Single shared consumer that receives throwables and drops them without logging or rethrowing
 * them.
 */
package app.reactive.consumers;

import io.reactivex.functions.Consumer;

public final class ThrowableSinkConsumer implements Consumer<Throwable> {
    public static final ThrowableSinkConsumer INSTANCE = new ThrowableSinkConsumer();

    private ThrowableSinkConsumer() {}

    @Override
    public final void accept(Throwable throwable) {}
}
