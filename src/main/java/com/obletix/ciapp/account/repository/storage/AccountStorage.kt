/*
 * Persists the signed-in account's local state across three stores resolved from the global Koin
 * context. The user account and account id go in encrypted key-value storage, the remaining-steps
 * state in plain key-value storage, and payout and shopping history in per-entry-type query
 * repositories. Reads return Observables of Optional. Writes map models to entry objects and
 * replace a whole history list at once. Each key string is repeated verbatim across its get, save
 * and clear methods, so renaming one key means changing all three.
 */
package com.obletix.ciapp.account.repository.storage

import account.storage.entry.AccountStorage2
import account.storage.entry.PayoutTransactionEntry
import account.storage.entry.RewardEntry
import account.storage.entry.ShoppingTransactionEntry
import realm.query.QueryRepository
import app.resource.state.Optional
import app.storage.EncryptedRxStorage
import app.storage.RxStorage
import app.resource.state.toOptional
import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.AppException
import com.obletix.ciapp.common.extensions.serializeJson
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import io.realm.RealmList
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import org.koin.core.qualifier.named

class AccountStorage : AccountStorage2 {

    /**
     * Resolved on first access with no locking, so the first use happens wherever a method is
     * first called.
     */
    private val secureStorage: EncryptedRxStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<EncryptedRxStorage>()
    }
    private val remainingStepsStorage: RxStorage by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<RxStorage>()
    }
    /**
     * The named qualifier tells the two QueryRepository bindings apart, since the generic argument
     * alone is erased at runtime and cannot select a Koin definition.
     */
    private val payoutHistoryStorage: QueryRepository<PayoutTransactionEntry> by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<QueryRepository<PayoutTransactionEntry>>(named<PayoutTransactionEntry>())
    }
    private val shoppingHistoryStorage: QueryRepository<ShoppingTransactionEntry> by lazy(LazyThreadSafetyMode.NONE) {
        KoinContextHandler.get().get<QueryRepository<ShoppingTransactionEntry>>(named<ShoppingTransactionEntry>())
    }

    /**
     * Reads, writes and clears share the key "user.account". A read failure is logged and replaced
     * by AppException.InvalidUserAccount.
     */
    override fun getUser(): Observable<Optional<UserAccountModel>> =
        secureStorage.observe("user.account", UserAccountModel::class.java)
            .onErrorResumeNext(UserAccountErrorHandler)

    /**
     * The account id shares the key "user.cookie" with saveAccountId and clearAccountData.
     */
    override fun getStoredAccountId(): Observable<Optional<String>> =
        secureStorage.observe("user.cookie", String::class.java)

    override fun getRemainingSteps(): Observable<Optional<RemainingStepsStateModel>> =
        remainingStepsStorage.observe("remainingSteps.state", RemainingStepsStateModel::class.java)

    /**
     * The history is wrapped in an Optional, and downstream emissions are moved to the io
     * scheduler.
     */
    override fun getPayoutTransactions(): Observable<Optional<List<PayoutTransactionModel>>> =
        payoutHistoryStorage.observe().toOptional().observeOn(Schedulers.io())

    override fun getShoppingTransactions(): Observable<Optional<List<ShoppingTransactionModel>>> =
        shoppingHistoryStorage.observe().toOptional().observeOn(Schedulers.io())

    override fun saveUserAccount(userAccount: UserAccountModel): Completable =
        secureStorage.save("user.account", userAccount)

    override fun saveAccountId(cookie: String): Completable =
        secureStorage.save("user.cookie", cookie)

    override fun saveRemainingSteps(state: RemainingStepsStateModel): Completable =
        remainingStepsStorage.save("remainingSteps.state", state)

    /**
     * replaceAll swaps out the whole stored payout list, so an empty list leaves no payouts. The
     * status is stored by its enum name, and tripDate by its time value.
     */
    override fun savePayoutTransactions(transactions: List<PayoutTransactionModel>): Completable =
        payoutHistoryStorage.replaceAll(
            items = transactions.map {
                PayoutTransactionEntry(
                    id = it.id,
                    amount = it.amount,
                    status = it.status.name,
                    tripDate = it.tripDate.time
                )
            }
        ).observeOn(Schedulers.io())

    override fun saveShoppingTransactions(transactions: List<ShoppingTransactionModel>): Completable =
        shoppingHistoryStorage.replaceAll(
            items = transactions.map {
                // A null transactionDate is stored as 0, so it reads back the same as a time value
                // of 0. Each enum is stored as JSON. If serializeJson returns null, the !! throws
                // while the list is being mapped, before replaceAll is reached. The exception
                // comes out of this call instead of through the Completable.
                ShoppingTransactionEntry(
                    id = it.id,
                    partnerId = it.partnerId,
                    bannerOMSPid = it.bannerOMSPid,
                    tripDate = it.tripDate.time,
                    transactionDate = it.transactionDate?.time ?: 0,
                    totalRewardValue = it.totalRewardValue,
                    transactionType = it.transactionType.serializeJson()!!,
                    retailerLogoImageUrl = it.retailerLogoImageUrl,
                    retailerDisplayName = it.retailerDisplayName,
                    rewards = RealmList(*it.rewards.map { reward ->
                        RewardEntry(
                            offerId = reward.offerId,
                            offerBrand = reward.offerBrand,
                            offerSummary = reward.offerSummary,
                            offerDescription = reward.offerDescription,
                            offerType = reward.offerType.serializeJson()!!,
                            offerImage = reward.offerImage,
                            offerPurchaseCondition = reward.offerPurchaseCondition,
                            rewardStatus = reward.rewardStatus.serializeJson()!!
                        )
                    }.toTypedArray())
                )
            }
        ).observeOn(Schedulers.io())

    override fun clearUserAccount(): Completable = secureStorage.remove("user.account")

    /**
     * This removes only the "user.cookie" key. The account under "user.account" needs
     * clearUserAccount.
     */
    override fun clearAccountData(): Completable = secureStorage.remove("user.cookie")

    override fun clearRemainingSteps(): Completable = remainingStepsStorage.remove("remainingSteps.state")

    /**
     * This empties only the payout history. The shopping history is cleared separately by
     * clearTransactionHistory.
     */
    override fun clearStorage(): Completable = payoutHistoryStorage.removeAll().observeOn(Schedulers.io())

    override fun clearTransactionHistory(): Completable = shoppingHistoryStorage.removeAll().observeOn(Schedulers.io())

    // Logs a failed read of the stored account and reports it as an invalid account.
    private object UserAccountErrorHandler : Function<Throwable, Observable<Optional<UserAccountModel>>> {
        override fun apply(e: Throwable): Observable<Optional<UserAccountModel>> {
            QLog.logError("Storage", e) { "Error while retrieving user account" }
            // Downstream sees only InvalidUserAccount, whatever the cause. The original throwable
            // survives only in the log written above.
            return Observable.error(AppException.InvalidUserAccount)
        }
    }
}
