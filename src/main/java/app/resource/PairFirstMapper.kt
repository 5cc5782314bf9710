/*
 * Casts the input to a Pair and returns its first element as a resource state; any other input
 * throws ClassCastException.
 */
package app.resource

import app.resource.state.ResourceState
import io.reactivex.rxjava3.functions.Function

object PairFirstMapper : Function<Any, ResourceState<*>> {
    override fun apply(it: Any): ResourceState<*> = (it as Pair<*, *>).first as ResourceState<*>
}
