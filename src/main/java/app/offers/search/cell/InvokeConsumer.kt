package app.offers.search.cell

import y.b.j0.d.g

// Adapts a Kotlin function to the stream's consumer interface.
class InvokeConsumer<T>(private val function: (T) -> Unit) : g<T> {
    override fun accept(t: T) = function(t)
}
