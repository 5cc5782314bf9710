/*
 * Maps each state to true when it is Loading and to false otherwise.
 */
package app.resource.state

import io.reactivex.rxjava3.functions.Function

internal object LoadingStateMatcher : Function<ResourceState<*>, Boolean> {
    override fun apply(t: ResourceState<*>) = t is ResourceState.Loading
}
