package app.scoping;

import y.b.j0.b.g;
import y.b.j0.d.Consumer;

/**
 * Pairs one upstream g with its converter so the scope is attached only when a subscriber arrives.
 */
public class ScopedSingleFactory<T> implements TwoConsumerScoper<T> {

    public final ScopeConverter converter;
    public final g<T> source;

    public ScopedSingleFactory(ScopeConverter converter, g<T> source) {
        this.converter = converter;
        this.source = source;
    }

    @Override
    public y.b.j0.c.b a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        g<T> oldFactory = source;
        y.b.j0.b.e oldEScope = converter.scope;
        return new ScopedFlowable<>(oldFactory, oldEScope).a(onSuccess, onError);
    }
}
