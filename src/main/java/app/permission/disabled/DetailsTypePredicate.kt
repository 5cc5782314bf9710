/*
 * Accepts only values that are ResourceState.Success and rejects every other object, including
 * other resource states.
 */
package app.permission.disabled

import app.resource.state.ResourceState
import io.reactivex.rxjava3.functions.Predicate

internal object DetailsTypePredicate : Predicate<Any> {
    override fun test(resourceState: Any): Boolean = resourceState is ResourceState.Success
}
