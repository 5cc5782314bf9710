/*
 * Result of ScopeConverter for a Flowable. It defers building a ScopedFlowable until a pair of
 * handlers arrives, taking the scope from the shared converter.
 */
package app.scoping;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * Pairs one upstream Flowable with its converter so the scope is attached only when a subscriber arrives.
 */
public class ScopedSingleFactory<T> implements TwoConsumerScoper<T> {

    public final ScopeConverter converter;
    public final Flowable<T> source;

    public ScopedSingleFactory(ScopeConverter converter, Flowable<T> source) {
        this.converter = converter;
        this.source = source;
    }

    @Override
    public Disposable subscribe(Consumer<? super T> onSuccess, Consumer<? super Throwable> onError) {
        Flowable<T> oldFactory = source;
        CompletableSource oldEScope = converter.scope;
        // A new ScopedFlowable is built per call; onError receives upstream failures, while
        // onSuccess receives each emitted item.
        return new ScopedFlowable<>(oldFactory, oldEScope).subscribe(onSuccess, onError);
    }
}
