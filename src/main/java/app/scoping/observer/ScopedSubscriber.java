package app.scoping.observer;

import g0.e.d;

import io.reactivex.rxjava3.core.FlowableSubscriber;

/**
 * Joins k, d and y.b.j0.c.b into one type; adds no members.
 */
public interface ScopedSubscriber<T> extends FlowableSubscriber<T>, d, y.b.j0.c.b {
}
