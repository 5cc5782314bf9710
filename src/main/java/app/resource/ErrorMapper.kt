package app.resource

import app.resource.state.ResourceState
import y.b.j0.b.Observable
import y.b.j0.d.Function

object ErrorMapper : Function<Throwable, Observable<ResourceState>> {

    override fun apply(it: Throwable): Observable<ResourceState> =
        Observable.just(ResourceState.Error(it))
}
