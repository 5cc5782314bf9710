/*
 * Unwraps an optional, substituting the constructor's default when absent; for example, Absent
 * with default 0 yields 0.
 */
package app.resource

import app.resource.state.Optional
import io.reactivex.rxjava3.functions.Function

class ValueExtractor(private val defaultValue: Any) :
    Function<Optional<Any>, Any> {

    override fun apply(it: Optional<Any>): Any =
        when (it) {
            is Optional.Present -> it.value
            is Optional.Absent -> defaultValue
        }
}
