/*
 * Turns a Flowable or an Observable into a factory that holds this converter and the upstream
 * stream. The scope is attached only when the factory is subscribed.
 */
package app.scoping;

import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Observable;

public class ScopeConverter implements ScopeBridge {

    public final CompletableSource scope;

    public ScopeConverter(CompletableSource scope) {
        this.scope = scope;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Flowable upstream) {
        // Nothing is subscribed here; ScopedSingleFactory reads the scope field when it is
        // subscribed.
        return new ScopedSingleFactory(this, upstream);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object apply(Observable upstream) {
        // The Observable path mirrors the Flowable one through ScopedObservableFactory.
        return new ScopedObservableFactory(this, upstream);
    }
}
