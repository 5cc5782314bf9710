/*
 * Wraps a non-null value as Optional.Present.
 */
package app.cache.transform

import app.resource.state.Optional
import io.reactivex.rxjava3.functions.Function

/**
 * The private constructor leaves the shared instance as the only object, and CachedValueMapper
 * casts that instance to its own type.
 */
internal class StateWrapper<T : Any> private constructor() : Function<T, Optional.Present<T>> {
    override fun apply(t: T) = Optional.Present(t)

    companion object {
        val instance = StateWrapper<Nothing>()
    }
}
