package app.resource

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class ValueMapper(private val transform: ((Any?) -> Any?)?) : Function<Any?, Observable<ResourceState>> {
    override fun apply(it: Any?): Observable<ResourceState> =
        Observable.just(
            ResourceState.Success(transform?.invoke(it) ?: it)
        )
}
