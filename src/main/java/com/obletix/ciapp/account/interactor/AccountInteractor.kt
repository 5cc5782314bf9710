/*
 * Implements the account contract mostly by passing each call straight to an injected repository,
 * adding behaviour only around sign-in, logout, account errors and single-transaction lookup.
 * Sign-in style calls send their Resource stream through flatMapToUserState. On a success, that
 * runs notifyStateChangedObservable with Route.Start: the repository records the state change,
 * then the injected Redirect applies the route, and StateChangeErrorHandler logs and drops any
 * failure. logout ends with the same notification for Route.Finish, and getUserAccountStream calls
 * logout when the account stream fails.
 */
package com.obletix.ciapp.account.interactor

import app.account.repository.AccountRepository2
import app.account.repository2.AccountRepositoryContract
import app.navigation.Redirect
import app.navigation.Route
import app.result.Resource
import app.resource.state.ResourceState
import app.resource.state.Optional
import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.logger.QLog
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers
import org.koin.core.KoinComponent
import org.koin.core.inject

class AccountInteractor : AccountRepository2, KoinComponent {
    /**
     * Resolved lazily by Koin on first access, so a missing definition surfaces at the first call
     * that touches it rather than at construction.
     */
    val repository : AccountRepositoryContract by inject()
    /**
     * Turns a Route into the Completable that notifyStateChangedObservable subscribes to after the
     * repository has recorded the state change.
     */
    private val stateMapper: Redirect by inject()

    override fun getRemainingSteps(): Observable<RemainingStepsStateModel> {
        return repository.observeRemainingSteps()
    }

    override fun setRemainingSteps(state: RemainingStepsStateModel): Completable {
        return repository.saveRemainingSteps(state)
    }

    override fun getUserAccountStream(): Observable<Optional<UserAccountModel>> {
        return repository
            .getUserAccount()
            .onErrorResumeNext { e ->
                logout()
                    .andThen(Observable.error<Optional<UserAccountModel>>(e))
            }
    }

    /**
     * As with login and loginWithToken, a Success is delivered only after the Route.Start
     * notification completes; other results pass through unchanged.
     */
    override fun signUp(email: String, password: String, zipCode: String): Observable<Resource> {
        return repository
            .registerWithEmail(email, password, zipCode)
            .flatMapToUserState(Route.Start)
    }

    override fun login(email: String, password: String): Observable<Resource> {
        return repository
            .loginWithEmail(email, password)
            .flatMapToUserState(Route.Start)
    }

    override fun updatePhoneNumber(phoneNumber: String, authorizationCode: String): Observable<Resource> {
        return repository.verifyAuthorizationCode(phoneNumber, authorizationCode)
    }

    override fun loginWithToken(token: String): Observable<Resource> {
        return repository
            .loginWithFacebook(token)
            .flatMapToUserState(Route.Start)
    }

    override fun resendVerificationCode(): Observable<Resource> {
        return repository.unlinkPayPal()
    }

    override fun requestPasswordReset(email: String): Observable<Resource> {
        return repository.resetPassword(email)
    }

    override fun refreshAccount(): Observable<Resource> {
        return repository.updateUserInfo()
    }

    override fun logout(): Completable {
        return repository
            .logout()
            .subscribeOn(Schedulers.io())
            .andThen(
                notifyStateChangedObservable(route = Route.Finish)
            )
    }

    override fun setPreferredStore(chainAlias: String): Completable {
        return repository.notifyReceiptSubmissionCompleted(chainAlias = chainAlias)
    }

    override fun getShoppingTransaction(transactionId: String): Observable<ResourceState<out ShoppingTransactionModel>> {
        // Each emission of the full shopping history is mapped to the one entry with this id,
        // keeping its loading, success, obsolete or error status.
        return repository.getShoppingHistory().map(TransactionByIdMapper(transactionId))
    }
    /**
     * Loading and Error carry no list, so they are rebuilt directly; only Success and Obsolete
     * search the list.
     */
    class TransactionByIdMapper(private val transactionId: String) :
        Function<ResourceState<out List<ShoppingTransactionModel>>,
                ResourceState<out ShoppingTransactionModel>> {

        override fun apply(
            t: ResourceState<out List<ShoppingTransactionModel>>
        ): ResourceState<out ShoppingTransactionModel> {

            // first throws NoSuchElementException when no entry matches, and inside map that ends
            // the stream with the error; with duplicate ids the earliest wins, e.g. ids a, b, b
            // with transactionId b yield the second element.
            return when (t) {
                is ResourceState.Loading -> ResourceState.Loading()
                is ResourceState.Success -> ResourceState.Success(
                    t.value.first { it.id == transactionId }
                )
                is ResourceState.Obsolete -> ResourceState.Obsolete(
                    t.value.first { it.id == transactionId }
                )
                is ResourceState.Error -> ResourceState.Error(t.throwable)
            }
        }
    }

    override fun updateProfile(firstName: String, lastName: String, emailAddress: String): Observable<Resource> {
        return repository.linkPayPal(firstName, lastName, emailAddress)
    }

    override fun updatePassword(token: String, password: String?): Observable<Resource> {
        return repository
            .registerWithFacebook(token, password)
            .flatMapToUserState(Route.Start)
    }

    override fun getPayoutTransactionsStream(): Observable<ResourceState<out List<PayoutTransactionModel>>> {
        return repository.getPayoutHistory()
    }

    override fun getShoppingTransactionsStream(): Observable<ResourceState<out List<ShoppingTransactionModel>>> {
        return repository.getShoppingHistory()
    }

    override fun requestPhoneVerification(phoneNumber: String, verificationMode: PhoneVerificationMode): Observable<Resource> {
        return repository.requestAuthorizationCode(phoneNumber, verificationMode)
    }

    override fun getUsernameStream() : Observable<ResourceState<out String>>{
        return repository.getUserCookie()
    }

    override fun saveUserAccount(userAccount: UserAccountModel): Completable {
        return repository.saveUserAccount(userAccount)
    }

    /**
     * Error fallback for notifyStateChangedObservable: logs the throwable's class name and message
     * at debug level under the Interactor tag.
     */
    object StateChangeErrorHandler : Function<Throwable, CompletableSource> {
        override fun apply(t: Throwable): CompletableSource {
            QLog.logDebug(
                "Interactor") {
                "Error processing userStateChanged event: error=${t::class.simpleName}, message=\"${t.message}\""
            }
            // Completing instead of re-throwing lets the caller's Success result or logout
            // completion go on after a failed state change.
            return Completable.complete()
        }
    }

    /**
     * Subscribes to the source on the IO scheduler and, for every successful result,
     * notifies the user state change before emitting the result itself.
     *
     * @receiver source stream of [Resource] values
     * @param route the route passed to the state change notification
     * @return a [Resource] stream
     */
    fun Observable<Resource>.flatMapToUserState(route: Route): Observable<Resource> {
        return this
            .subscribeOn(Schedulers.io())
            .flatMap { res ->
                when (res) {
                    is Resource.Success -> Observable
                        .just(res)
                        .startWith(
                            notifyStateChangedObservable(route)
                        )
                    else -> Observable.just(res)
                }
            }
    }

    /**
     * Notifies that the user state has changed and then applies the redirect for the given route.
     * Errors are logged and swallowed.
     *
     * @param route the route of the new user state
     * @return a [Completable] stream
     */
    fun notifyStateChangedObservable(route: Route): Completable {
        // The Redirect's map is called as soon as this method runs, as the andThen argument, but
        // the Completable it returns is subscribed only after userStateChanged completes; an error
        // from either step reaches StateChangeErrorHandler.
        return repository
            .userStateChanged(route)
            .andThen(stateMapper.map(route))
            .onErrorResumeNext(StateChangeErrorHandler)
    }
}
