package app.scoping.lifecycle;

import app.scoping.ScopeProvider;

import y.b.j0.b.r_2;

public interface LifecycleContext<E> extends ScopeProvider {

    r_2<E> getEvents();
    /**
     * Null means not started; toCompletable then throws LifecycleNotStartedException.
     */
    E peekValue();
    OutsideScopeFunction<E> getScopeFunction();
}
