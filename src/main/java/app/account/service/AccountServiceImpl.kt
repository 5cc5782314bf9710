/*
 * Implements the account repository by handing back observables given to the constructor, so
 * callers receive whatever streams were configured. When a stream is missing, the method returns
 * an error observable carrying UninitializedPropertyAccessException. The failure reaches
 * subscribers, not the caller, so calling the method itself does not throw. The only shared
 * mutable state is remaining-steps state: setRemainingSteps feeds a replay subject that keeps one
 * state. getRemainingSteps merges that subject with the supplied stream, so pushed and supplied
 * states arrive on one observable.
 */
package app.account.service

import app.account.repository.AccountRepository2
import app.resource.state.ResourceState
import app.result.Resource
import app.resource.state.Optional
import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.subjects.ReplaySubject

// Each stream errors until the matching observable is supplied
class AccountServiceImpl(
    private val loginWithEmailObs: Observable<Resource>? = null,
    private val registerWithEmailObs: Observable<Resource>? = null,
    private val linkPayPalObs: Observable<Resource>? = null,
    private val unlinkPayPalObs: Observable<Resource>? = null,
    private val forgotPasswordObs: Observable<Resource>? = null,
    private val requestCodeObs: Observable<Resource>? = null,
    private val verifyCodeObs: Observable<Resource>? = null,
    private val userAccountObs: Observable<Optional<UserAccountModel>>? = null,
    private val userCookieObs: Observable<ResourceState<String>>? = null,
    private val payoutHistoryObs: Observable<ResourceState<List<PayoutTransactionModel>>>? = null,
    private val shoppingHistoryObs: Observable<ResourceState<List<ShoppingTransactionModel>>>? = null,
    private val shoppingHistoryDetailObs: ((String) -> Observable<ResourceState<ShoppingTransactionModel>>)? = null,
    private val reminderStepsStateObs: Observable<RemainingStepsStateModel>? = null
) : AccountRepository2 {

    // States pushed through setRemainingSteps, merged into getRemainingSteps
    private val reminderStepsStateObsLocal = ReplaySubject.createWithSize<RemainingStepsStateModel>(1)

    /**
     * The same observable instance is returned on every call, so whether subscribers share
     * emissions depends on how the supplied observable was built.
     */
    override fun getUserAccountStream(): Observable<Optional<UserAccountModel>> {
        return userAccountObs ?: Observable.error(UninitializedPropertyAccessException("getUserAccountObs must be setup"))
    }

    /**
     * Email, password and zip code do not change the result; every call yields the one
     * registration stream given at construction.
     */
    override fun signUp(email: String, password: String, zipCode: String): Observable<Resource> {
        return registerWithEmailObs ?: Observable.error(UninitializedPropertyAccessException("registerWithEmailObs must be setup"))
    }

    override fun login(email: String, password: String): Observable<Resource> {
        return loginWithEmailObs ?: Observable.error(UninitializedPropertyAccessException("loginWithEmailObs must be setup"))
    }

    override fun updatePhoneNumber(phoneNumber: String, authorizationCode: String): Observable<Resource> {
        return verifyCodeObs ?: Observable.error(UninitializedPropertyAccessException("verifyCodeObs must be setup"))
    }

    override fun loginWithToken(token: String): Observable<Resource> {
        TODO("Not yet implemented")
    }

    override fun refreshAccount(): Observable<Resource> {
        TODO("Not yet implemented")
    }

    override fun requestPasswordReset(email: String): Observable<Resource> {
        return forgotPasswordObs ?: Observable.error(UninitializedPropertyAccessException("forgotPasswordObs must be setup"))
    }

    override fun resendVerificationCode(): Observable<Resource> {
        return unlinkPayPalObs ?: Observable.error(UninitializedPropertyAccessException("unlinkPayPalObs must be setup"))
    }

    /**
     * Emits both the supplied states and those pushed through startStepsFlow. The local subject
     * replays its latest state, so a subscriber arriving after setRemainingSteps still receives it.
     * Without a supplied stream the merge is never built, and pushed states are not delivered.
     */
    override fun getRemainingSteps(): Observable<RemainingStepsStateModel> {
        // Under merge, an error from the supplied stream ends the combined stream. The local
        // subject is never completed here, so the merged stream stays open after the supplied
        // stream completes.
        return reminderStepsStateObs?.let { Observable.merge(it, reminderStepsStateObsLocal) }
            ?: Observable.error(UninitializedPropertyAccessException("reminderStepsStateObs must be setup"))
    }

    override fun logout(): Completable {
        TODO("Not yet implemented")
    }

    override fun updateProfile(firstName: String, lastName: String, emailAddress: String): Observable<Resource> {
        return linkPayPalObs ?: Observable.error(UninitializedPropertyAccessException("linkPayPalObs must be setup"))
    }

    override fun setPreferredStore(chainAlias: String): Completable {
        TODO("Not yet implemented")
    }

    /**
     * The factory runs once per call with the given id, so each transaction id can map to its own
     * stream. The elvis fallback applies only when no factory was given, because invoke on a
     * non-null factory returns a non-null observable.
     */
    override fun getShoppingTransaction(transactionId: String): Observable<ResourceState<ShoppingTransactionModel>> {
        return shoppingHistoryDetailObs?.invoke(transactionId) ?: Observable.error(UninitializedPropertyAccessException("shoppingHistoryDetailObs must be setup"))
    }

    override fun updatePassword(token: String, password: String?): Observable<Resource> {
        TODO("Not yet implemented")
    }

    /**
     * Returns the supplied payout history stream unchanged; subscribing twice resubscribes to that
     * same source.
     */
    override fun getPayoutTransactionsStream(): Observable<ResourceState<List<PayoutTransactionModel>>> {
        return payoutHistoryObs ?: Observable.error(UninitializedPropertyAccessException("payoutHistoryObs must be setup"))
    }

    override fun getShoppingTransactionsStream(): Observable<ResourceState<List<ShoppingTransactionModel>>> {
        return shoppingHistoryObs ?: Observable.error(UninitializedPropertyAccessException("shoppingHistoryObs must be setup"))
    }

    /**
     * The phone number and verification mode do not select between streams; the single supplied
     * code-request stream is returned.
     */
    override fun requestPhoneVerification(phoneNumber: String, verificationMode: PhoneVerificationMode): Observable<Resource> {
        return requestCodeObs ?: Observable.error(UninitializedPropertyAccessException("requestCodeObs must be setup"))
    }

    override fun getUsernameStream(): Observable<ResourceState<String>> {
        return userCookieObs ?: Observable.error(UninitializedPropertyAccessException("getUserCookieObs must be setup"))
    }

    override fun setRemainingSteps(state: RemainingStepsStateModel): Completable {
        // onNext runs right away, before the Completable exists, so the state is pushed even if
        // the returned Completable is never subscribed. The subject keeps only the latest state:
        // after pushing A then B, a new subscriber sees only B.
        reminderStepsStateObsLocal.onNext(state)
        return Completable.complete()
    }

    override fun saveUserAccount(userAccount: UserAccountModel): Completable {
        TODO("Not yet implemented")
    }
}
