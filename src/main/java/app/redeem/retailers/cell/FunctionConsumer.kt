/*
 * Adapts a Kotlin function to RxJava's Consumer, forwarding each value.
 */
package app.redeem.retailers.cell

import io.reactivex.rxjava3.functions.Consumer

class FunctionConsumer<T : Any>(private val function: (T) -> Unit) : Consumer<T> {
    override fun accept(t: T) {
        function(t)
    }
}
