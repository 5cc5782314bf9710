/*
 * Lifecycle seen as a ScopeProvider, exposing what LifecycleScopes.toCompletable needs: an event
 * stream, the current event, and the end mapping.
 */
package app.scoping.lifecycle;

import app.scoping.ScopeProvider;

import io.reactivex.rxjava3.core.Observable;

public interface LifecycleContext<E> extends ScopeProvider {

    Observable<E> getEvents();
    E peekValue();
    OutsideScopeFunction<E> getScopeFunction();
}
