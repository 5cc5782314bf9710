/*
 * Lifecycle mapping from an event to its scope-ending event. It narrows Function's checked
 * exception to OutsideScopeException for callers.
 */
package app.scoping.lifecycle;

import autodispose2.OutsideScopeException;

import io.reactivex.rxjava3.functions.Function;

public interface OutsideScopeFunction<E> extends Function<E, E> {

    @Override
    E apply(E e) throws OutsideScopeException;
}
