package app.ui.components

import io.reactivex.rxjava3.functions.Consumer

// Adapts a Kotlin function to an Rx Consumer.
internal class FunctionConsumer(private val function: (Any?) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        function(t)
    }
}
