package app.account.repository2

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import app.navigation.RouteMapper
import app.result.Resource
import app.resource.state.ResourceState
import app.resource.state.Optional
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable

/**
 * Account data and actions. Implementations must also serve route mapping.
 */
interface AccountRepositoryContract: RouteMapper {

    fun observeAvailableNotifications(): Observable<ResourceState<String>>

    fun observePayoutHistory(): Observable<ResourceState<List<PayoutTransactionModel>>>

    fun observeRemainingSteps(): Observable<RemainingStepsStateModel>

    fun observeShoppingHistory(): Observable<ResourceState<List<ShoppingTransactionModel>>>

    /**
     * An empty Optional means no signed-in account. The profile mapper renders it as signed out.
     */
    fun observeUserAccount(): Observable<Optional<UserAccountModel>>

    fun setPreferredStore(preferredStore: String): Completable

    fun saveRemainingSteps(savedState: RemainingStepsStateModel): Completable

    fun saveUserAccount(userAccount: UserAccountModel): Completable

    /**
     * Bank details are passed through as the user entered them, as strings.
     */
    fun addPaymentMethod(
        paymentMethodId: String,
        userRoutingNumber: String,
        userAccountNumber: String,
    ): Observable<Resource>

    fun deleteAccount(): Observable<Resource>

    fun logout(): Completable

    fun removePaymentMethod(paymentMethodId: String): Observable<Resource>

    /**
     * The amount is a string, so any parsing or formatting is left to the implementation and
     * caller.
     */
    fun requestPayout(
        verificationCode: String,
        payoutAmount: String,
    ): Observable<Resource>

    fun requestPhoneVerification(
        phoneNumber: String,
        verificationType: PhoneVerificationMode,
    ): Observable<Resource>

    fun resendVerificationCode(): Observable<Resource>

    fun sendPasswordReset(email: String): Observable<Resource>

    fun updateEmail(email: String, password: String): Observable<Resource>

    /**
     * Takes the same details as addPaymentMethod but targets the existing paymentMethodId.
     */
    fun updatePaymentMethod(
        paymentMethodId: String,
        userRoutingNumber: String,
        userAccountNumber: String,
    ): Observable<Resource>

    fun updateProfileName(firstName: String, lastName: String): Observable<Resource>
}
