/*
 * Declares the account operations the presenters build on. It offers streams of the stored
 * account, remaining steps, transactions and username. Authentication, verification and profile
 * changes are requests that return Resource. Writes and logout return Completable.
 */
package app.account.repository

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import app.result.Resource
import app.resource.state.Optional
import app.resource.state.ResourceState
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

interface AccountRepository2 {
    fun getRemainingSteps(): Observable<RemainingStepsStateModel>
    fun setRemainingSteps(state: RemainingStepsStateModel): Completable
    /**
     * Emits Optional rather than a nullable account; the login and register consumers unwrap it
     * with !!, so they expect it filled.
     */
    fun getUserAccountStream(): Observable<Optional<UserAccountModel>>
    fun signUp(email: String, password: String, zipCode: String): Observable<Resource>
    fun login(email: String, password: String): Observable<Resource>
    fun updatePhoneNumber(phoneNumber: String, authorizationCode: String): Observable<Resource>
    fun loginWithToken(token: String): Observable<Resource>
    fun resendVerificationCode(): Observable<Resource>
    fun requestPasswordReset(email: String): Observable<Resource>
    fun refreshAccount(): Observable<Resource>
    fun logout(): Completable
    fun setPreferredStore(chainAlias: String): Completable
    fun getShoppingTransaction(transactionId: String): Observable<ResourceState<out ShoppingTransactionModel>>
    fun updateProfile(firstName: String, lastName: String, emailAddress: String): Observable<Resource>
    /**
     * The password is nullable here, unlike in login and signUp.
     */
    fun updatePassword(token: String, password: String?): Observable<Resource>
    fun getPayoutTransactionsStream(): Observable<ResourceState<out List<PayoutTransactionModel>>>
    /**
     * Each emission wraps a whole list in ResourceState; PayoutDateComparator and
     * ShoppingDateComparator sort such lists newest first.
     */
    fun getShoppingTransactionsStream(): Observable<ResourceState<out List<ShoppingTransactionModel>>>
    fun requestPhoneVerification(phoneNumber: String, verificationMode: PhoneVerificationMode): Observable<Resource>
    fun getUsernameStream(): Observable<ResourceState<out String>>
    fun saveUserAccount(userAccount: UserAccountModel): Completable
}
