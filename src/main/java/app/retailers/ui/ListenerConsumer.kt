/*
 * Wraps a lambda as an RxJava Consumer, forwarding each item unchanged; behaves the same as
 * ActionConsumer.
 */
package app.retailers.ui

import io.reactivex.rxjava3.functions.Consumer

class ListenerConsumer(private val action: (Any) -> Unit) : Consumer<Any> {
    override fun accept(it: Any) {
        action(it)
    }
}
