/*
 * Reports a cached Optional as an immediate Success whose value may be null.
 */
package app.cache.transform

import app.resource.state.Optional
import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

internal class NullableValueMapper<T : Any> : Function<Optional<T>, Observable<ResourceState<T?>>> {
    override fun apply(optionalValue: Optional<T>): Observable<ResourceState<T?>> = when (optionalValue) {
        is Optional.Present<T> -> Observable.just<ResourceState<T?>>(ResourceState.Success(optionalValue.value))
        is Optional.Absent -> Observable.just<ResourceState<T?>>(ResourceState.Success(null))
    }

    companion object {
        /**
         * Stateless, so a single shared instance serves every T.
         */
        val instance = NullableValueMapper<Nothing>()
    }
}
