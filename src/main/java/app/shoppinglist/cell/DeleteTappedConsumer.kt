/*
 * Adapts a plain Kotlin function into an RxJava Consumer by passing each value straight to it.
 */
package app.shoppinglist.cell

import io.reactivex.rxjava3.functions.Consumer

class DeleteTappedConsumer<T : Any>(
    private val handler: ((t: T) -> Unit)
) : Consumer<T> {

    override fun accept(t: T) = handler.invoke(t)
}
