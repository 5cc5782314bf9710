/*
 * Maps a present cached value through an optional transform whose results are wrapped as Present.
 * Absent input, or a null transform, is re-emitted unchanged.
 */
package app.cache.transform

import app.resource.state.Optional
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal class CachedValueMapper<T : Any, V : Any>(private val transform: ((T) -> Observable<V>)?) : Function<Optional<T>, Observable<out Optional<V>>> {
    @Suppress("UNCHECKED_CAST")
    override fun apply(optionalValue: Optional<T>): Observable<out Optional<V>> = when (optionalValue) {
        is Optional.Present<T> -> transform?.invoke(optionalValue.value)?.map(StateWrapper.instance as Function<V, Optional<V>>) ?: Observable.just(optionalValue as Optional<V>)
        else -> Observable.just(optionalValue as Optional<V>)
    }
}
