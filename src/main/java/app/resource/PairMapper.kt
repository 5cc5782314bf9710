/*
 * Applies the supplied two-argument function to a pair's two elements.
 */
package app.resource

import io.reactivex.rxjava3.functions.Function

class PairMapper(private val transform: (Any, Any) -> Any) :
    Function<Pair<Any, Any>, Any> {
    override fun apply(it: Pair<Any, Any>): Any = transform(it.first, it.second)
}
