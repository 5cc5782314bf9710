package app.migration

import app.result.Resource
import io.reactivex.rxjava3.core.Observable

/**
 * Failures may arrive as Resource.Error items, kept apart from the stream's own onError.
 */
interface TaskStateSource
{
    /**
     * Returns source of task states.
     */
    fun getTaskState(): Observable<Resource>
}
