package app.scoping;

import y.b.j0.d.Consumer;

public interface TwoConsumerScoper<T> {

    /**
     * Subscribes with separate success and error handlers and returns the resulting y.b.j0.c.b.
     */
    y.b.j0.c.b a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError);
}
