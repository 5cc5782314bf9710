/*
 * Wraps a Kotlin callback as an RxJava Consumer, forwarding each value.
 */
package app.ui.components

import io.reactivex.rxjava3.functions.Consumer

class LambdaConsumer(private val callback: (Any) -> Unit) : Consumer<Any> {
    override fun accept(t: Any) {
        callback.invoke(t)
    }
}
