/*
 * Wraps a throwable in a single error-state emission, so a failed stream continues as a state
 * value.
 */
package app.resource

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

object ErrorMapper : Function<Throwable, Observable<ResourceState<Nothing>>> {

    override fun apply(it: Throwable): Observable<ResourceState<Nothing>> =
        Observable.just(ResourceState.Error(it))
}
