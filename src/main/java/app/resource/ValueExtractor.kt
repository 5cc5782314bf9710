package app.resource

import app.state.Optional
import y.b.j0.d.Function

class ValueExtractor(private val defaultValue: Any?) :
    Function<Optional<Any>, Any?> {

    override fun apply(it: Optional<Any>): Any? =
        when (it) {
            is Optional.Present -> it.value
            is Optional.Absent -> defaultValue
        }
}
