package account.storage.entry

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import app.resource.state.Optional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/**
 * Reads are Observables of Optional, so a missing value comes as an empty Optional rather than an
 * error. Writes and clears are Completables.
 */
interface AccountStorage2 {
    fun clearAccountData(): Completable
    fun getShoppingTransactions(): Observable<Optional<List<ShoppingTransactionModel>>>
    fun getPayoutTransactions(): Observable<Optional<List<PayoutTransactionModel>>>
    fun saveShoppingTransactions(transactions: List<ShoppingTransactionModel>): Completable
    fun savePayoutTransactions(transactions: List<PayoutTransactionModel>): Completable
    fun clearTransactionHistory(): Completable
    /**
     * The wrapped value is nullable here and in the other single-item reads. The transaction list
     * reads wrap a non-null list.
     */
    fun getUserAccount(): Observable<Optional<UserAccountModel?>>
    fun saveUserAccount(userAccount: UserAccountModel): Completable
    fun clearUserAccount(): Completable
    fun getStoredAccountId(): Observable<Optional<String?>>
    fun saveAccountId(accountId: String): Completable
    fun clearAccountId(): Completable
    fun saveRemainingSteps(remainingSteps: RemainingStepsStateModel): Completable
    fun getRemainingSteps(): Observable<Optional<RemainingStepsStateModel?>>
    fun clearRemainingSteps(): Completable
}
