/*
 * Maps any item to Unit and discards its value, for Rx chains.
 */
package app.account.presenter.contracts

import io.reactivex.rxjava3.functions.Function

object EmptyMapper : Function<Any, Unit> {
    @Throws(Exception::class)
    override fun apply(t: Any) {
    }
}
