package app.scoping;

import io.reactivex.rxjava3.functions.Consumer;

public interface TwoConsumerScoper<T> {

    /**
     * Subscribes with separate success and error handlers and returns the resulting y.b.j0.c.b.
     */
    y.b.j0.c.b a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError);
}
