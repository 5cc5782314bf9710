package app.account.repository2

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.RemainingStepsStateModel
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import app.navigation.RouteMapper
import app.result.Resource
import app.resource.state.ResourceState
import app.ui.text.Optional
import io.reactivex.rxjava3.core.Completable
import y.b.j0.b.r_2

/**
 * Account data and actions. Implementations must also serve route mapping.
 */
interface AccountRepositoryContract: RouteMapper {

    fun observeAvailableNotifications(): r_2<ResourceState<String>>

    fun observePayoutHistory(): r_2<ResourceState<List<PayoutTransactionModel>>>

    fun observeRemainingSteps(): r_2<RemainingStepsStateModel>

    fun observeShoppingHistory(): r_2<ResourceState<List<ShoppingTransactionModel>>>

    /**
     * An empty Optional means no signed-in account. The profile mapper renders it as signed out.
     */
    fun observeUserAccount(): r_2<Optional<UserAccountModel>>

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
    ): r_2<Resource>

    fun deleteAccount(): r_2<Resource>

    fun logout(): Completable

    fun removePaymentMethod(paymentMethodId: String): r_2<Resource>

    /**
     * The amount is a string, so any parsing or formatting is left to the implementation and
     * caller.
     */
    fun requestPayout(
        verificationCode: String,
        payoutAmount: String,
    ): r_2<Resource>

    fun requestPhoneVerification(
        phoneNumber: String,
        verificationType: PhoneVerificationMode,
    ): r_2<Resource>

    fun resendVerificationCode(): r_2<Resource>

    fun sendPasswordReset(email: String): r_2<Resource>

    fun updateEmail(email: String, password: String): r_2<Resource>

    /**
     * Takes the same details as addPaymentMethod but targets the existing paymentMethodId.
     */
    fun updatePaymentMethod(
        paymentMethodId: String,
        userRoutingNumber: String,
        userAccountNumber: String,
    ): r_2<Resource>

    fun updateProfileName(firstName: String, lastName: String): r_2<Resource>
}
