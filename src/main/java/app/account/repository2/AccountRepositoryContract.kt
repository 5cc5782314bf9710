/*
 * Declares the account repository's operations as RxJava types. Reads, streams and remote calls
 * return Observables, which report progress or outcome through Resource or ResourceState. Writes
 * with no result value return Completable.
 */
package app.account.repository2

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import app.navigation.Route
import app.result.Resource
import app.resource.state.ResourceState
import app.resource.state.Optional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/**
 * The account repository: stored account, remote account calls, cached histories.
 */
interface AccountRepositoryContract {
    /**
     * Wrapping the account in Optional lets the stream emit a signed-out state as a normal value
     * instead of an error.
     */
    fun getUserAccount(): Observable<Optional<UserAccountModel>>
    fun getUserCookie(): Observable<ResourceState<String>>
    /**
     * LifetimeSavingsUpdater calls this with a copy of the stored account that holds new savings.
     */
    fun saveUserAccount(userAccount: UserAccountModel): Completable
    fun notifyReceiptSubmissionCompleted(chainAlias: String): Completable
    fun requestAuthorizationCode(phoneNumber: String, verificationMode: PhoneVerificationMode): Observable<Resource>
    fun linkPayPal(firstName: String, lastName: String, emailAddress: String): Observable<Resource>
    fun registerWithEmail(email: String, password: String, zipCode: String): Observable<Resource>
    fun loginWithEmail(email: String, password: String): Observable<Resource>
    fun loginWithFacebook(token: String): Observable<Resource>
    fun authenticateWithApple(token: String): Observable<Resource>
    fun updateUserInfo(): Observable<Resource>
    fun resetPassword(email: String): Observable<Resource>
    fun unlinkPayPal(): Observable<Resource>
    /**
     * Reads the state that saveRemainingSteps writes; the two work as a pair.
     */
    fun observeRemainingSteps(): Observable<RemainingStepsStateModel>
    fun saveRemainingSteps(state: RemainingStepsStateModel): Completable
    fun logout(): Completable
    /**
     * zipCode is nullable here, unlike in registerWithEmail, where it is required.
     */
    fun registerWithFacebook(token: String, zipCode: String?): Observable<Resource>
    fun verifyAuthorizationCode(phoneNumber: String, authorizationCode: String): Observable<Resource>
    fun getPayoutHistory(): Observable<ResourceState<List<PayoutTransactionModel>>>
    fun getShoppingHistory(): Observable<ResourceState<List<ShoppingTransactionModel>>>
    /**
     * Takes a navigation Route as the new user state and reports only completion or failure.
     */
    fun userStateChanged(userState: Route): Completable
}
