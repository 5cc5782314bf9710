package app.scoping;

import io.reactivex.rxjava3.core.ObservableConverter;

/**
 * Joins both conversion interfaces so one object, such as ScopeConverter, handles both.
 */
public interface ScopeBridge extends y.b.j0.b.h, s_2 {
}
