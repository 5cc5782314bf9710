package app.resource

import app.resource.state.ResourceState
import y.b.j0.b.Observable
import y.b.j0.d.Function

class ValueMapper(private val transform: ((Any?) -> Any?)?) : Function<Any?, Observable<ResourceState>> {
    override fun apply(it: Any?): Observable<ResourceState> =
        Observable.just(
            ResourceState.Success(transform?.invoke(it) ?: it)
        )
}
