/*
 * Account operations built on a remote AccountApi and a local AccountStorage2, with dependencies
 * pulled lazily from the global Koin context. Reads come from storage observables or from
 * cachedResource, which combines a stored value, a network reload and a time policy whose interval
 * is read from configuration in seconds. Writes call the API, often combine the reply with the
 * stored user through zipWith, and give the result to resourceOf with storage::saveUserAccount as
 * the save step. Cache key names such as "ShoppingHistory" must match exactly between the
 * cachedResource policies and the CachePolicy.clearCache calls, so that clearing a key affects the
 * cache it belongs to.
 */
package com.obletix.ciapp.account.repository

import app.account.repository2.AccountRepositoryContract
import app.account.repository2.LifetimeSavingsUpdater
import account.storage.entry.AccountStorage2
import account.network.api.AccountApi
import app.resource.state.Optional
import app.client.core.common.cachedResource
import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.resource.state.ResourceState
import app.client.core.common.resourceOf
import app.result.Resource
import app.navigation.Route
import app.client.core.common.withDefault
import app.client.core.common.withFallback
import app.client.core.common.zipWith
import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.model.UserAccountModel.PaymentMethod.PayPalAccount
import com.obletix.ciapp.account.model.UserAccountModel.Phone
import com.obletix.ciapp.account.model.UserProfileModel
import com.obletix.ciapp.common.cache.CachePolicy
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.kotlin.Singles
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.context.KoinContextHandler
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

internal class AccountRepository : AccountRepositoryContract {

    /**
     * Each dependency is looked up on first access and not when the repository is built, so Koin
     * only needs these definitions by the first call; LazyThreadSafetyMode.NONE does no locking
     * around that lookup.
     */
    private val api: AccountApi by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountApi>() }
    private val storage: AccountStorage2 by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<AccountStorage2>() }
    private val configuration: ConfigReader by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }

    override fun getUserAccount(): Observable<Optional<UserAccountModel>> =
        storage.getUser()


    /**
     * The refresh interval is read from configuration on every call, so a changed config value
     * applies to the next subscriber. The key "WebUserCookie" is the key cleared on Route.Finish.
     * The map copies each state into a ResourceState<String> and reports Obsolete as Loading, so
     * subscribers never receive the Obsolete case.
     */
    override fun getUserCookie(): Observable<ResourceState<String>> = cachedResource(
        policy = CachePolicy.TimePolicy(
            interval = configuration.read<Number>(ConfigKey.AccountKey.UserCookieRefreshIntervalKey).toLong(),
            unit = TimeUnit.SECONDS,
            keyName = "WebUserCookie",
        ),
        load = storage::getStoredAccountId,
        save = storage::saveAccountId,
        reload = api::getUserCookie
    ).map { when (it) {
        is ResourceState.Loading -> ResourceState.Loading<String>()
        is ResourceState.Success -> ResourceState.Success(it.value)
        is ResourceState.Error -> ResourceState.Error<String>(it.throwable)
        is ResourceState.Obsolete -> ResourceState.Loading<String>()
    } }


    override fun saveUserAccount(userAccount: UserAccountModel): Completable =
        storage.saveUserAccount(userAccount)


    /**
     * Clears stored transaction history under the "ShoppingHistory" key, the same key name used by
     * getShoppingHistory's time policy.
     */
    override fun notifyReceiptSubmissionCompleted(chainAlias: String): Completable {
        val completable = CachePolicy.clearCache(
            clearCacheAction = storage::clearTransactionHistory,
            key = "ShoppingHistory")
        return completable
    }


    override fun requestAuthorizationCode(
        phoneNumber: String,
        verificationMode: PhoneVerificationMode
    ): Observable<Resource> = resourceOf {
        api.requestVerificationCode(
            phoneNumber = phoneNumber,
            verificationMode = verificationMode
        )
    }


    /**
     * The PayPal account returned by the API replaces paymentMethod on the stored user, and that
     * merged account is what the save step receives.
     */
    override fun linkPayPal(
        firstName: String,
        lastName: String,
        emailAddress: String
    ): Observable<Resource> {
        // Built lazily so the request only starts on subscription
        val linkPayPal = {
            api
                .linkPayPal(
                    firstName = firstName,
                    lastName = lastName,
                    emailAddress = emailAddress
                )
                .zipWith(storage::getUser) { payPalAccount, userAccount ->
                    userAccount.copy(paymentMethod = payPalAccount)
                }
        }
        return resourceOf(storage::saveUserAccount, linkPayPal)
    }


    /**
     * The account returned by the API is given to resourceOf with storage::saveUserAccount as the
     * save step; the email and Apple logins below follow the same pattern.
     */
    override fun registerWithEmail(
        email: String,
        password: String,
        zipCode: String
    ): Observable<Resource> {

        return resourceOf(storage::saveUserAccount, {
            api.registerWithEmail(
                email = email,
                password = password,
                zipCode = zipCode
            )
        })
    }


    override fun loginWithEmail(email: String, password: String): Observable<Resource> {

        return resourceOf(storage::saveUserAccount, {
            api.loginWithEmail(email, password)
        })
    }


    override fun loginWithFacebook(token: String): Observable<Resource> {

        return resourceOf(storage::saveUserAccount, {
            api.loginWithFacebook(
                token = token
            )
        })
    }


    override fun authenticateWithApple(token: String): Observable<Resource> {

        return resourceOf(storage::saveUserAccount, {
            api.authenticateWithApple(token)
        })
    }


    /**
     * take(1) reads one snapshot of the stored user. Later storage changes, including the write
     * below, cannot start another refresh. With no stored user it emits Resource.Success without
     * any network call.
     */
    override fun updateUserInfo(): Observable<Resource> = storage.getUser()
        .take(1)
        .flatMap({ userAccountState ->
            userAccountState.value?.run {
                // Both requests are zipped, so the store step gets a pair whose first item is the
                // profile and whose second is the wallet details; this is the snapshot from
                // take(1) that the changes are applied to.
                resourceOf(
                    { storeUpdatedUserInfo(userProfile = it.first, lifetimeSavings = it.second, userAccount = this) },
                    { Singles.zip(api.updateUserInfo(), api.getWalletDetails()) }
                )
            } ?: Observable.just<Resource>(Resource.Success)
        }, false, Int.MAX_VALUE)


    /**
     * Builds the new account from the server profile. A null paypalEmail sets paymentMethod to
     * null even if the stored account had a PayPal method. Equality decides whether storage is
     * written: if email, phone, zip code, payment method and lifetime savings all equal the stored
     * values, the call completes without a save or a log entry.
     */
    private fun storeUpdatedUserInfo(
        userProfile: UserProfileModel,
        lifetimeSavings: UserAccountModel.LifetimeSavings,
        userAccount: UserAccountModel
    ): Completable {
        val phone = Phone(
            number = userProfile.phoneNumber,
            isVerified = userProfile.phoneNumberVerified
        )
        val paymentMethod = userProfile.paypalEmail?.let(::PayPalAccount)
        val updatedUserAccount = userAccount.copy(
            email = userProfile.email,
            phone = phone,
            zipCode = userProfile.zipCode,
            paymentMethod = paymentMethod,
            lifetimeSavings = lifetimeSavings
        )
        return if (updatedUserAccount == userAccount)
            Completable.complete() else {
            QLog.logDebug("Repository") {
                "Updating user account info: userProfile=$userProfile, lifetimeSavings=$lifetimeSavings"
            }
            storage.saveUserAccount(updatedUserAccount)
        }
    }


    override fun resetPassword(email: String): Observable<Resource> =
        resourceOf { api.resetPassword(email = email) }


    /**
     * The API reply is ignored; only a successful unlink is needed before the stored user's
     * paymentMethod is set to null and saved.
     */
    override fun unlinkPayPal(): Observable<Resource> {
        val unlinkPayPal = {
            api
                .unlinkPayPal()
                .zipWith(storage::getUser) { _, userAccount -> userAccount.copy(paymentMethod = null) }
        }
        return resourceOf(storage::saveUserAccount, unlinkPayPal)
    }


    /**
     * Used as the default state when storage has no steps saved: the reminder is shown and
     * expanded.
     */
    override fun observeRemainingSteps(): Observable<RemainingStepsStateModel> =
        storage.getRemainingSteps().withDefault(
            RemainingStepsStateModel(
                hideReminder = false,
                isExpanded = true
            )
        )

    override fun saveRemainingSteps(state: RemainingStepsStateModel): Completable =
        storage.saveRemainingSteps(state = state)

    override fun logout(): Completable = storage.clearUserAccount()

    /**
     * zipCode may be null and is passed to the API unchanged.
     */
    override fun registerWithFacebook(token: String, zipCode: String?): Observable<Resource> {

        return resourceOf(storage::saveUserAccount, {
            api
                .registerWithFacebook(
                    token = token,
                    zipCode = zipCode
                )
        })
    }

    /**
     * The reply body is ignored. The stored phone is set to the number the caller passed and
     * marked verified, rather than taken from the server.
     */
    override fun verifyAuthorizationCode(
        phoneNumber: String,
        authorizationCode: String
    ): Observable<Resource> {
        val verifyUser = {
            api.verifyAuthorizationCode(
                phoneNumber = phoneNumber,
                authorizationCode = authorizationCode
            ).zipWith(storage::getUser) { _, userAccount ->
                userAccount.copy(phone = Phone(number = phoneNumber, isVerified = true))
            }
        }
        return resourceOf(storage::saveUserAccount, verifyUser)
    }


    /**
     * The interval comes from the profile refresh key, not a payout-specific key. The key
     * "PayoutHistory" is the one cleared on Route.Finish. withFallback supplies an empty list as
     * the fallback value.
     */
    override fun getPayoutHistory(): Observable<ResourceState<List<PayoutTransactionModel>>> {

        val payoutHistory = cachedResource(
            policy = CachePolicy.TimePolicy(
                interval = configuration.read<Number>(ConfigKey.AccountKey.ProfileRefreshIntervalKey).toLong(),
                unit = TimeUnit.SECONDS,
                keyName = "PayoutHistory"
            ),
            load = storage::getPayoutTransactions,
            save = storage::savePayoutTransactions,
            reload = api::getPayoutHistory
        )
        return payoutHistory.withFallback(emptyList())
    }


    override fun getShoppingHistory(): Observable<ResourceState<List<ShoppingTransactionModel>>> {
        // The key name must stay "ShoppingHistory" so that notifyReceiptSubmissionCompleted and
        // Route.Finish clear this cache.
        val shoppingHistory = cachedResource(
            policy = CachePolicy.TimePolicy(
                interval = configuration.read<Number>(ConfigKey.AccountKey.ShoppingHistoryRefreshIntervalKey).toLong(),
                unit = TimeUnit.SECONDS,
                keyName = "ShoppingHistory"
            ),
            load = storage::getShoppingTransactions,
            save = storage::saveShoppingTransactions,
            reload = api::getShoppingHistory
        )
        return shoppingHistory.withFallback(emptyList())
    }

    override fun userStateChanged(userState: Route): Completable {
        return when (userState) {
            Route.Finish -> {
                // Finish clears the account data, the two transaction caches and the remaining
                // steps. Completable.merge subscribes to all four together, so they have no set
                // order, and the first error ends the merged Completable.
                val completables = listOf(
                    CachePolicy.clearCache(clearCacheAction = storage::clearAccountData, key = "WebUserCookie"),
                    CachePolicy.clearCache(clearCacheAction = storage::clearTransactionHistory, key = "ShoppingHistory"),
                    CachePolicy.clearCache(clearCacheAction = storage::clearStorage, key = "PayoutHistory"),
                    storage.clearRemainingSteps(),
                )
                Completable.merge(completables)
            }

            else -> {
                // Refreshes the lifetime savings in the background; the caller completes immediately
                Singles.zip(
                    api.getWalletDetails(),
                    getUserAccount()
                        .take(1)
                        .singleOrError()
                )
                    .flatMapCompletable(LifetimeSavingsUpdater(this))
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { throwable ->
                        QLog.logDebug("Repository") { "Lifetime savings refresh failed: $throwable" }
                    })
                // Completes at once for every route other than Finish, whether or not the
                // background refresh has finished.
                Completable.complete()
            }
        }
    }
}
