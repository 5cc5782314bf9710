package app.resource

import io.reactivex.rxjava3.functions.Function6

/**
 * Helper object for converting arguments to a Hextuple (6-element Tuple).
 */
object Tuple6Factory : Function6<Any, Any, Any, Any, Any, Any, Hextuple<Any, Any, Any, Any, Any, Any>> {
    override fun apply(
        a0: Any,
        a1: Any,
        a2: Any,
        a3: Any,
        a4: Any,
        a5: Any
    ): Hextuple<Any, Any, Any, Any, Any, Any> = Hextuple(a0, a1, a2, a3, a4, a5)
}
