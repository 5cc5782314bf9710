/*
 * Adapts a Kotlin function to an RxJava Consumer, calling it per value and discarding its result.
 */
package app.offers.search.ui

import io.reactivex.rxjava3.functions.Consumer

class FunctionConsumer(private val function: (Any?) -> Any?) : Consumer<Any?> {
    override fun accept(t: Any?) {
        function.invoke(t)
    }
}
