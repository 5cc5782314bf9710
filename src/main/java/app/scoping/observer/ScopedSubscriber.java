package app.scoping.observer;

import g0.e.d;

import y.b.j0.b.k;

/**
 * Joins k, d and y.b.j0.c.b into one type; adds no members.
 */
public interface ScopedSubscriber<T> extends k<T>, d, y.b.j0.c.b {
}
