package app.resource

import io.reactivex.rxjava3.functions.Function4

/**
 * Helper object for converting arguments to a Quad (4-element Tuple).
 */
object Tuple4Factory : Function4<Any, Any, Any, Any, Quad<Any, Any, Any, Any>> {
    override fun apply(
        a0: Any,
        a1: Any,
        a2: Any,
        a3: Any): Quad<Any, Any, Any, Any> = Quad(a0, a1, a2, a3)
}
