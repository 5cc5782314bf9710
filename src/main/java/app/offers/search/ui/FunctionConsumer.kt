package app.offers.search.ui

import y.b.j0.d.g

class FunctionConsumer(private val function: (Any?) -> Any?) : g<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
