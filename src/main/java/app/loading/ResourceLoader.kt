package app.loading

import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/**
 * Utilities for data load handling. Emits the obsolete state (or the
 * loading state when there is no previous data) followed by the
 * loaded or failed state.
 */
class ResourceLoader
{
    companion object {

        /**
         * Emits [previous] as obsolete state, or loading state when it is absent,
         * followed by [value] as success state.
         *
         * @param value loaded data.
         * @param previous optional previously loaded data.
         * @param timeout load timeout in seconds.
         */
        fun <T : Any> loadResource(value: T,
                                   previous: T?,
                                   timeout: Long = 2L): Observable<ResourceState<T>> {

            // There are always exactly two items, and the start item comes first. With previous =
            // null the output is Loading() then Success(value). With previous = p it is
            // Obsolete(p) then Success(value).
            return Observable
                    .just<ResourceState<T>>(ResourceState.Success(value))
                    .timeout(timeout, TimeUnit.SECONDS)
                    .startWithItem(previous?.let { ResourceState.Obsolete(it) } ?: ResourceState.Loading())
        }

        /**
         * Converting [exception] to [ResourceState.Error] and make correct state sequence.
         *
         * @param exception error to fail.
         * @param previous optional previously loaded data.
         * @param timeout load timeout in seconds.
         */
        fun <T : Any> failResource(exception: Throwable,
                                   previous: T?,
                                   timeout: Long = 2L): Observable<ResourceState<T>> {

            // Same order as loadResource, but Error(exception) is sent as an ordinary item, so the
            // stream still completes normally rather than failing.
            return Observable
                    .just<ResourceState<T>>(ResourceState.Error(exception))
                    .timeout(timeout, TimeUnit.SECONDS)
                    .startWithItem(previous?.let { ResourceState.Obsolete(it) } ?: ResourceState.Loading())
        }
    }
}
