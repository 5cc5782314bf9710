package app.resource

import io.reactivex.rxjava3.functions.Consumer

/**
 * Adapts a Kotlin function to an RxJava [Consumer].
 */
class ActionConsumer<T : Any>(
    private val function: (T) -> Unit
) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
