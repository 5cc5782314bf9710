/*
 * Adapts a Kotlin function into an Rx Consumer, discarding the function's return value.
 */
package app.account.profile

import io.reactivex.rxjava3.functions.Consumer

class FunctionConsumer<T : Any, R>(private val function: (T) -> R) : Consumer<T> {
  override fun accept(t: T) {
    function.invoke(t)
  }
}
