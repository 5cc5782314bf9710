package app.resource

import app.resource.state.ResourceState
import y.b.j0.b.Observable
import y.b.j0.d.Function
import y.b.j0.e.e.d.ObservableEmpty

// Emits the value of a successful state; every other state emits nothing.
object SuccessFilter : Function<ResourceState, Observable<Any?>> {
    override fun apply(it: ResourceState): Observable<Any?> =
        when (it) {
            is ResourceState.Success -> Observable.just(it.value)
            else -> ObservableEmpty.INSTANCE
        }
}
