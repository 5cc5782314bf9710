/*
 * Extracts the throwable from a pair's state. The state must be an Error, because any other state,
 * or null, makes the cast throw.
 */
package app.resource.state

import com.obletix.ciapp.common.resource.ResourceStateErrorType
import io.reactivex.rxjava3.functions.Function

internal object ErrorValueMapper : Function<Pair<ResourceState<*>?, ResourceStateErrorType>, Throwable> {
    override fun apply(t: Pair<ResourceState<*>?, ResourceStateErrorType>): Throwable =
        (t.first as ResourceState.Error<*>).throwable
}
