package app.scoping;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Pairs one upstream g with its converter so the scope is attached only when a subscriber arrives.
 */
public class ScopedSingleFactory<T> implements TwoConsumerScoper<T> {

    public final ScopeConverter converter;
    public final Flowable<T> source;

    public ScopedSingleFactory(ScopeConverter converter, Flowable<T> source) {
        this.converter = converter;
        this.source = source;
    }

    @Override
    public y.b.j0.c.b a(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        Flowable<T> oldFactory = source;
        y.b.j0.b.e oldEScope = converter.scope;
        return new ScopedFlowable<>(oldFactory, oldEScope).a(onSuccess, onError);
    }
}
