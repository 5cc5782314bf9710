/*
 * Runs the optional action for each Resource and waits for its Completable, then re-emits that
 * Resource. A null action completes at once, and a failing action replaces the emission with its
 * error.
 */
package app.result

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class StateMapper(private val action: ((Resource) -> Completable)?) : Function<Resource, Observable<Resource>> {
    override fun apply(state: Resource): Observable<Resource> {
        return (action?.invoke(state) ?: Completable.complete()).andThen(Observable.just(state))
    }
}
