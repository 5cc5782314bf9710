package app.resource

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ErrorToStateMapper :
    Function<Throwable, Observable<ResourceState>> {
    override fun apply(it: Throwable): Observable<ResourceState> =
        Observable.just(ResourceState.Error((it)))
}
