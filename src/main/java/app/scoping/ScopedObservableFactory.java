/*
 * Result of ScopeConverter for an Observable. It builds the scoped stream only when subscribe is
 * called, reading the scope from the converter.
 */
package app.scoping;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

public class ScopedObservableFactory<T> implements ConsumerScoper<T> {

    public final ScopeConverter converter;
    public final Observable<T> source;

    public ScopedObservableFactory(ScopeConverter converter, Observable<T> source) {
        this.converter = converter;
        this.source = source;
    }

    @Override
    public Disposable subscribe(Consumer<? super T> onNext) {
        // A fresh ScopedObservable is built on every call, so repeated subscribes give independent
        // Disposables.
        return new ScopedObservable<>(source, converter.scope).subscribe(onNext);
    }
}
