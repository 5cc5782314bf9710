package app.resource.state

import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

/**
 * Copies a ResourceState, replacing a null value of a Success or Obsolete state
 * with the fallback value.
 */
class ResourceStateRetainer<T, R>(
    private val source: Observable<*>,
    private val fallback: Any?
): Function<ResourceState<*>, ResourceState<*>> {

    override fun apply(t: ResourceState<*>): ResourceState<*> = when (t) {
        is ResourceState.Success -> ResourceState.Success(t.value ?: fallback)
        is ResourceState.Obsolete -> ResourceState.Obsolete(t.value ?: fallback)
        is ResourceState.Loading -> ResourceState.Loading<Any?>()
        is ResourceState.Error -> ResourceState.Error<Any?>(t.throwable)
    }
}
