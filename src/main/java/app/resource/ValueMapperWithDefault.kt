/*
 * Identical to ValueMapper: emits one success state holding the transform's result, falling back
 * to the original input when the transform is absent or returns null.
 */
package app.resource

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class ValueMapperWithDefault(private val transform: ((Any?) -> Any?)?) :
    Function<Any, Observable<ResourceState<Any>>> {
    override fun apply(it: Any): Observable<ResourceState<Any>> =
        Observable.just(
            ResourceState.Success(transform?.invoke(it) ?: it)
        )
}
