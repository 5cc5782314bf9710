/*
 * Runs a per-state side effect before passing the state on.
 */
package app.cache.transform

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal class StateSourceMapper<T>(private val transform: ((ResourceState<T>) -> Completable?)?) : Function<ResourceState<T>, ObservableSource<ResourceState<T>>> {
    /**
     * The transform runs at apply time. A null transform, or a null result, completes at once. If
     * the Completable fails, andThen never emits the state and the error goes downstream.
     */
    override fun apply(stateOfT: ResourceState<T>) = (transform?.invoke(stateOfT) ?: Completable.complete()).andThen(Observable.just(stateOfT))
}
