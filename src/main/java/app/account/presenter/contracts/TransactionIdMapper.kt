/*
 * Replaces any emitted item with the id fixed at construction.
 */
package app.account.presenter.contracts

import io.reactivex.rxjava3.functions.Function

class TransactionIdMapper constructor(private val id: String) : Function<Any, String> {
    @Throws(Exception::class)
    override fun apply(t: Any): String {
        return id
    }
}
