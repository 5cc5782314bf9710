/*
 * Declares the local store for the signed-in account, its stored account id, remaining-steps state
 * and the payout and shopping histories. Reads are Observables of Optional, so a missing value
 * arrives as an empty Optional rather than an error. Saves and clears are Completables that report
 * only success or failure.
 */
package account.storage.entry

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import app.resource.state.Optional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

interface AccountStorage2 {
    fun getUser(): Observable<Optional<UserAccountModel>>
    /**
     * This is a separate stream from getUser, so the stored id can be observed apart from the full
     * account model.
     */
    fun getStoredAccountId(): Observable<Optional<String>>
    fun getRemainingSteps(): Observable<Optional<RemainingStepsStateModel>>
    fun getPayoutTransactions(): Observable<Optional<List<PayoutTransactionModel>>>
    fun getShoppingTransactions(): Observable<Optional<List<ShoppingTransactionModel>>>
    fun saveUserAccount(userAccount: UserAccountModel): Completable
    fun saveAccountId(cookie: String): Completable
    fun saveRemainingSteps(state: RemainingStepsStateModel): Completable
    fun savePayoutTransactions(transactions: List<PayoutTransactionModel>): Completable
    fun saveShoppingTransactions(transactions: List<ShoppingTransactionModel>): Completable
    fun clearUserAccount(): Completable
    fun clearAccountData(): Completable
    fun clearRemainingSteps(): Completable
    fun clearStorage(): Completable
    fun clearTransactionHistory(): Completable
}
