/*
 * Builds fixed task-state streams: each emits Resource.Loading, then one final state, then
 * completes.
 */
package app.loading

import app.result.Resource
import io.reactivex.rxjava3.core.Observable
import java.util.concurrent.TimeUnit

/**
 * Emits the loading task state followed by the task result.
 */
class TaskRunner
{
    companion object {

        /**
         * Emits Loading, then Success. The timeout, in seconds, wraps only the Success source,
         * because startWithItem comes after it.
         */
        fun loadTask(timeout: Long = 2L): Observable<Resource> {

            return Observable
                    .just<Resource>(Resource.Success)
                    .timeout(timeout, TimeUnit.SECONDS)
                    .startWithItem(Resource.Loading)
        }

        /**
         * Same order, but Error carries throwable as an item and the stream still completes
         * normally.
         */
        fun failTask(throwable: Throwable,
                     timeout: Long = 2L): Observable<Resource> {

            return Observable
                    .just<Resource>(Resource.Error(throwable))
                    .timeout(timeout, TimeUnit.SECONDS)
                    .startWithItem(Resource.Loading)
        }
    }
}
