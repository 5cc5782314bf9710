package account.network.api

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.model.UserProfileModel
import io.reactivex.rxjava3.core.Single

/**
 * Every call is a one-shot Single that emits one value or an error. Calls that take an accountId
 * act on that account. lifetimeSavings, both histories, logout, userProfile and accountId take no
 * id.
 */
interface AccountApi {
    fun userAccount(accountId: String): Single<UserAccountModel>
    fun lifetimeSavings(): Single<UserAccountModel.LifetimeSavings>
    fun linkPayPalAccount(accountId: String, code: String, email: String): Single<UserAccountModel.PaymentMethod.PayPalAccount>
    fun sendPhoneVerificationCode(accountId: String, type: PhoneVerificationMode): Single<Unit>
    fun resetPassword(accountId: String, email: String): Single<Unit>
    fun closeAccount(accountId: String): Single<Unit>
    fun shoppingTransactionHistory(): Single<List<ShoppingTransactionModel>>
    fun payoutTransactionHistory(): Single<List<PayoutTransactionModel>>
    fun updateAccountSettings(accountId: String, settingName: String, settingValue: String): Single<UserAccountModel>
    fun logout(): Single<Unit>
    fun userProfile(): Single<UserProfileModel>
    fun accountId(): Single<String>
    fun syncUserAccountSettings(accountId: String, alias: String): Single<UserAccountModel>
    /**
     * The second argument is an adId, unlike syncUserAccountSettings, which takes an alias.
     */
    fun updateUserAccount(accountId: String, adId: String): Single<UserAccountModel>
    fun refreshUserAccount(accountId: String): Single<UserAccountModel>
}
