package app.scoping.observer;

import io.reactivex.rxjava3.core.Observer;

/**
 * Joins w_2 with y.b.j0.c.b; declares no members of its own.
 */
public interface ScopedObserver<T> extends Observer<T>, y.b.j0.c.b {

}
