/*
 * Adapts a Kotlin lambda to an RxJava Consumer, passing each received item straight to it.
 */
package app.retailers.ui

import io.reactivex.rxjava3.functions.Consumer

class ActionConsumer(private val action: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        action(t)
    }
}
