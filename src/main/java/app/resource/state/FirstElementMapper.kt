/*
 * Drops the error type from a pair of state and error type and returns the state unchanged.
 */
package app.resource.state

import com.obletix.ciapp.common.resource.ResourceStateErrorType
import io.reactivex.rxjava3.functions.Function

internal object FirstElementMapper : Function<Pair<ResourceState<*>, ResourceStateErrorType>, ResourceState<*>> {
    override fun apply(t: Pair<ResourceState<*>, ResourceStateErrorType>): ResourceState<*> {
        return t.first
    }
}
