/*
 * Builds a Completable that finishes when a lifecycle reaches the event ending the current scope.
 * The end event comes from mapping the current event through the context's scope function. Later
 * events are then watched until one matches or passes that end.
 */
package app.scoping.lifecycle;

import autodispose2.OutsideScopeException;
import autodispose2.lifecycle.LifecycleEndedException;
import autodispose2.lifecycle.LifecycleNotStartedException;

import java.util.Comparator;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Predicate;
import io.reactivex.rxjava3.internal.operators.observable.ObservableIgnoreElementsCompletable;

public final class LifecycleScopes {

    public static final Comparator<Comparable<Object>> NATURAL_ORDER = Comparable::compareTo;

    public static <E> CompletableSource toCompletable(LifecycleContext<E> lifecycle) throws OutsideScopeException {
        E cached = lifecycle.peekValue();
        OutsideScopeFunction<E> scopeFunction = lifecycle.getScopeFunction();
        // A null current event means the lifecycle has not started, so no end event can be
        // derived.
        if(cached == null) {
            throw new LifecycleNotStartedException();
        }

        final E mayScopeBeginOrEnd;
        try {
            mayScopeBeginOrEnd = scopeFunction.apply(cached);
        } catch (Exception e) {
            // Only LifecycleEndedException escapes; any other failure is handed to Completable.error
            // and returned instead.
            if (e instanceof LifecycleEndedException) {
                throw e;
            }
            return Completable.error(e);
        }

        Observable<E> events = lifecycle.getEvents();

        // Comparable end events are ordered with NATURAL_ORDER; other types fall back to equality.
        @SuppressWarnings("unchecked") Comparator<Comparable<Object>> comparingMethod = (mayScopeBeginOrEnd instanceof Comparable)? NATURAL_ORDER : null;

        final Predicate<E> method;
        if (comparingMethod != null) {
            // For enum events CREATE, START, STOP, DESTROY with end STOP, DESTROY also ends the
            // scope, because its ordinal 3 is at least 2.
            method = item -> (((Comparator) comparingMethod).compare(item, mayScopeBeginOrEnd) >= 0);
        } else {
            method = item -> item.equals(mayScopeBeginOrEnd);
        }

        // The first emission of events is dropped. takeUntil then passes the matching event and
        // completes, and ignoring elements leaves only the completion.
        Observable<E> ee = events.skip(1L).takeUntil(method);
        return new ObservableIgnoreElementsCompletable<>(ee);
    }
}
