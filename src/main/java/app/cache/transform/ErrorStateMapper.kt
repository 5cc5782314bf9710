/*
 * Turns any Throwable into a one-item stream holding an Error state. The signature matches what an
 * error-resume operator expects.
 */
package app.cache.transform

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableSource
import io.reactivex.rxjava3.functions.Function

internal class ErrorStateMapper<T> : Function<Throwable, ObservableSource<ResourceState<T>>> {
    override fun apply(t: Throwable) = Observable.just<ResourceState<T>>(ResourceState.Error(t))!!

    companion object {
        /**
         * The mapper keeps no state, so one instance typed Nothing is cast and shared for every T.
         */
        @Suppress("UNCHECKED_CAST")
        val instance = ErrorStateMapper<Nothing>() as ErrorStateMapper<Any>
    }
}
