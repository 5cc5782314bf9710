/*
 * Observable counterpart of ScopedFlowable. Each subscribing observer is wrapped in
 * AutoDisposingObserverImpl together with the scope. Observable's one-handler subscribe returning
 * Disposable satisfies ConsumerScoper.
 */
package app.scoping;

import autodispose2.AutoDisposingObserverImpl;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;
import io.reactivex.rxjava3.core.Observer;

public final class ScopedObservable<T> extends Observable<T> implements ConsumerScoper<T> {

    public final ObservableSource<T> source;
    public final CompletableSource scope;

    public ScopedObservable(final ObservableSource<T> source, final CompletableSource scope) {
        this.source = source;
        this.scope = scope;
    }

    @Override
    public void subscribeActual(Observer<? super T> observer) {
        // Each observer gets its own wrapper, so each subscription is bound to the scope on its
        // own; the wrapper goes to the source's a method.
        source.a(new AutoDisposingObserverImpl<>(scope, observer));
    }
}
