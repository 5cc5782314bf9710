package app.scoping;

import io.reactivex.rxjava3.functions.Consumer;

public interface ConsumerScoper<T> {

    /**
     * Single-handler form; ScopedObservableFactory forwards this consumer as onNext.
     */
    y.b.j0.c.b a(Consumer<? super T> onSuccess);
}
