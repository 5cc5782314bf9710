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

/**
 * Account data and actions. Reads are Observable streams, often wrapped in ResourceState or
 * Optional. Writes with no result return Completable.
 */
interface AccountRepository2 {
    /**
     * The Optional's content is itself nullable, so an emission can carry no account.
     */
    fun getUserAccountStream(): Observable<Optional<UserAccountModel?>>
    fun getPayoutTransactionsStream(): Observable<ResourceState<List<PayoutTransactionModel?>?>>
    fun getShoppingTransactionsStream(): Observable<ResourceState<List<ShoppingTransactionModel?>?>>
    /**
     * transactionId may be null, and the emitted state or model may also be null.
     */
    fun getShoppingTransaction(transactionId: String?): Observable<ResourceState<ShoppingTransactionModel?>?>
    fun getUsernameStream(): Observable<ResourceState<String?>?>
    fun refreshAccount(): Observable<Resource?>
    /**
     * Emits nullable step states, so subscribers must handle null.
     */
    fun getRemainingSteps(): Observable<RemainingStepsStateModel?>
    fun saveUserAccount(account: UserAccountModel?): Completable
    fun updateEmail(
        email: String,
        firstName: String,
        lastName: String
    ): Observable<Resource?>

    fun updatePassword(password: String, passwordConfirm: String): Observable<Resource?>
    fun updateProfileField(key: String, value: String): Observable<Resource?>
    fun updatePhoneNumber(code: String, number: String): Observable<Resource?>
    fun requestPhoneVerification(
        phone: String,
        verificationMode: PhoneVerificationMode
    ): Observable<Resource?>

    fun resendVerificationCode(): Observable<Resource?>
    fun verifyPhoneCode(dialCode: String, phone: String, code: String): Observable<Resource?>
    fun sendFeedback(email: String): Observable<Resource?>
    fun deleteAccountWithPassword(password: String): Observable<Resource?>
    /**
     * Accepts a null state.
     */
    fun startStepsFlow(state: RemainingStepsStateModel?): Completable
    fun logout(): Completable
    fun requestPasswordReset(email: String): Completable
}
