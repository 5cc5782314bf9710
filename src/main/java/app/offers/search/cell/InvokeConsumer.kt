package app.offers.search.cell

import io.reactivex.rxjava3.functions.Consumer

// Adapts a Kotlin function to the stream's consumer interface.
class InvokeConsumer<T : Any>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) = function(t)
}
