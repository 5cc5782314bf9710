/*
 * Turns a cached Optional into a stream of ResourceState. A valid cached value is emitted once as
 * Success and the fallback is never subscribed. Otherwise an Obsolete value, or Loading when
 * nothing is cached, comes first, and then the fallback's own states follow.
 */
package app.cache.transform

import app.resource.state.Optional
import app.resource.state.ResourceState
import com.obletix.ciapp.common.cache.CachePolicy
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal class CachePolicyRouter<T>(private val policy: CachePolicy,
                                    private val fallback: Observable<ResourceState<T>>) : Function<Optional<T>, Observable<out ResourceState<T>>> {
    override fun apply(optionalT: Optional<T>): Observable<out ResourceState<T>> = when (optionalT) {
        is Optional.Present<T> -> when {
            // policy.isValid() is checked on each apply call, so the same router can route two
            // lookups differently.
            policy.isValid() -> Observable.just(ResourceState.Success(optionalT.value))
            else -> fallback.startWith(Observable.just<ResourceState<T>>(ResourceState.Obsolete(optionalT.value)))
        }
        is Optional.Absent -> fallback.startWith(Observable.just<ResourceState<T>>(ResourceState.Loading()))
    }
}
