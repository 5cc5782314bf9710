package app.resource

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

// Emits the value of a successful state; every other state emits nothing.
object SuccessFilter : Function<ResourceState<*>, Observable<Any>> {
    override fun apply(it: ResourceState<*>): Observable<Any> =
        when (it) {
            is ResourceState.Success<*> -> Observable.just(it.value!!)
            else -> Observable.empty()
        }
}
