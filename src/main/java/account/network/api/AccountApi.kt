/*
 * Declares the account operations the rest of the app calls, in domain-model terms: sign-in and
 * registration by email, Facebook or Apple, phone verification, PayPal linking, password reset,
 * and history and wallet lookups. No method takes an API key or auth token, so callers supply only
 * user input.
 */
package account.network.api

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.model.UserProfileModel
import io.reactivex.rxjava3.core.Single

/**
 * Every call is a one-shot Single that emits one value or an error. Calls made for a signed-in user
 * act on the stored account's token.
 */
interface AccountApi {
    fun authenticateWithApple(token: String): Single<UserAccountModel>
    /**
     * zipCode is nullable here but required in registerWithEmail.
     */
    fun registerWithFacebook(token: String, zipCode: String?): Single<UserAccountModel>
    fun registerWithEmail(email: String, password: String, zipCode: String): Single<UserAccountModel>
    fun loginWithEmail(email: String, password: String): Single<UserAccountModel>
    fun loginWithFacebook(token: String): Single<UserAccountModel>
    /**
     * A Single<Unit> carries no payload, so any failure, such as a rejected code, can only reach
     * the caller as onError.
     */
    fun verifyAuthorizationCode(phoneNumber: String, authorizationCode: String): Single<Unit>
    fun updateUserInfo(): Single<UserProfileModel>
    fun resetPassword(email: String): Single<Unit>
    fun unlinkPayPal(): Single<Unit>
    fun linkPayPal(firstName: String, lastName: String, emailAddress: String): Single<UserAccountModel.PaymentMethod.PayPalAccount>
    fun getUserCookie(): Single<String>
    fun getPayoutHistory(): Single<List<PayoutTransactionModel>>
    fun getShoppingHistory(): Single<List<ShoppingTransactionModel>>
    fun requestVerificationCode(phoneNumber: String, verificationMode: PhoneVerificationMode): Single<Unit>
    fun getWalletDetails(): Single<UserAccountModel.LifetimeSavings>
}
