/*
 * Turns an Error state into a one-item Observable of its throwable. Every other state becomes an
 * empty Observable, so only failures pass downstream.
 */
package app.resource.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal object ErrorDataMapper : Function<ResourceState<*>, Observable<Throwable>> {
    override fun apply(t: ResourceState<*>): Observable<Throwable> = when (t) {
        is ResourceState.Error<*> -> Observable.just(t.throwable)
        else -> Observable.empty()
    }
}
