package app.scoping.observer;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Joins Observer with Disposable; declares no members of its own.
 */
public interface ScopedObserver<T> extends Observer<T>, Disposable {

}
