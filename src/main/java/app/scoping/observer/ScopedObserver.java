package app.scoping.observer;

import y.b.j0.b.w_2;

/**
 * Joins w_2 with y.b.j0.c.b; declares no members of its own.
 */
public interface ScopedObserver<T> extends w_2<T>, y.b.j0.c.b {

}
