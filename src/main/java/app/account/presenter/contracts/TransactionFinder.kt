/*
 * Looks up the shopping transaction with the id given at construction in an emitted list, and
 * gives a one-item Observable or an empty one.
 */
package app.account.presenter.contracts

import com.obletix.ciapp.account.model.ShoppingTransactionModel
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function

class TransactionFinder constructor(private val id: String) : Function<Any, Observable<ShoppingTransactionModel>> {
    override fun apply(it: Any): Observable<ShoppingTransactionModel> {
        @Suppress("UNCHECKED_CAST")
        val transactions = it as List<ShoppingTransactionModel>
        // find returns the first match, so with duplicate ids only the earliest is emitted.
        return transactions.find { transaction -> transaction.id == id }
            ?.let {
                Observable.just(it)
            }
            ?: Observable.empty()
    }
}
