/*
 * Emits the value of a Success or Obsolete state as a one-item Observable. Loading and Error
 * states give an empty Observable, so errors are dropped here.
 */
package app.resource.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal object DataOrEmptyMapper : Function<ResourceState<Any>, Observable<Any>> {
    override fun apply(t: ResourceState<Any>): Observable<Any> = when (t) {
        is ResourceState.Success -> Observable.just(t.value)
        is ResourceState.Obsolete -> Observable.just(t.value)
        else -> Observable.empty()
    }
}
