package app.resource

import y.b.j0.d.Function

class PairMapper(private val transform: (Any, Any) -> Any) :
    Function<Pair<Any, Any>, Any> {
    override fun apply(it: Pair<Any, Any>): Any = transform(it.first, it.second)
}
