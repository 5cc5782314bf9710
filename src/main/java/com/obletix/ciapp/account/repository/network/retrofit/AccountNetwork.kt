/*
 * Maps account operations onto remote service calls, each returned as an RxJava Single. Each
 * method picks the service type, AuthApi or TransactionHistoryApi, and hands a block to one of two
 * helpers. invokeWithClient gives the block only an app id. invokeWithUserAccount also gives it
 * the current user, whose authentication token value is passed to the endpoint. Request bodies are
 * built from the method's arguments inside that block, which runs with the service as its
 * receiver. The only state held here is the lazily resolved config reader, which only
 * getUserCookie uses.
 */
package com.obletix.ciapp.account.repository.network.retrofit

import com.obletix.ciapp.account.model.PayoutTransactionModel
import com.obletix.ciapp.account.model.PhoneVerificationMode
import com.obletix.ciapp.account.model.ShoppingTransactionModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.account.model.UserProfileModel
import com.obletix.ciapp.common.network.retrofit.invokeWithClient
import com.obletix.ciapp.common.network.retrofit.invokeWithUserAccount
import io.reactivex.rxjava3.core.Single
import kotlin.LazyThreadSafetyMode
import org.koin.core.context.KoinContextHandler
import account.network.api.AccountApi
import account.network.api.AuthApi
import account.network.api.TransactionHistoryApi
import app.config.keys.ConfigReader
import app.config.keys.ConfigKey.RebatesKey.WebUserCookieDomainKey

internal class AccountNetwork : AccountApi {
    /**
     * Resolved from the global Koin context on first read, without locking, so Koin must be
     * started before getUserCookie runs.
     */
    private val appConfig by lazy(LazyThreadSafetyMode.NONE) { KoinContextHandler.get().get<ConfigReader>() }

    override fun authenticateWithApple(token: String): Single<UserAccountModel> {
        return invokeWithClient(AuthApi::class) { appId ->
            authenticateWithApple(appId, AuthenticateWithAppleRequestBody(token))
        }
    }

    override fun registerWithFacebook(token: String, zipCode: String?): Single<UserAccountModel> {
        return invokeWithClient(AuthApi::class) { appId ->
            registerWithFacebook(appId, RegisterWithFacebookRequestBody(token, zipCode))
        }
    }

    override fun registerWithEmail(email: String, password: String, zipCode: String): Single<UserAccountModel> {
        return invokeWithClient(AuthApi::class) { appId ->
            registerWithEmail(appId, RegisterWithEmailRequestBody(email, password, zipCode))
        }
    }

    override fun loginWithEmail(email: String, password: String): Single<UserAccountModel> {
        return invokeWithClient(AuthApi::class) { appId ->
            loginWithEmail(appId, LoginWithEmailRequestBody(email, password))
        }
    }

    /**
     * Sends the phone number and code together with the user's token and yields only success or
     * failure, with no account data returned.
     */
    override fun verifyAuthorizationCode(phoneNumber: String, authorizationCode: String): Single<Unit> {
        return invokeWithUserAccount(AuthApi::class) { appId, user ->
            verifyAuthCode(appId, user.authenticationToken.value, VerifyAuthCodeRequestBody(phoneNumber, authorizationCode))
        }
    }

    override fun loginWithFacebook(token: String): Single<UserAccountModel> {
        return invokeWithClient(AuthApi::class) { appId ->
            loginWithFacebook(appId, LoginWithFacebookRequestBody(token))
        }
    }

    /**
     * Despite the name, this only fetches the profile details for the current token and returns
     * them.
     */
    override fun updateUserInfo(): Single<UserProfileModel> {
        return invokeWithUserAccount(AuthApi::class) { appId, user ->
            getUserProfileDetails(appId, user.authenticationToken.value)
        }
    }

    override fun resetPassword(email: String): Single<Unit> {
        return invokeWithClient(AuthApi::class) { appId ->
            resetPassword(appId, ResetPasswordRequestBody(email))
        }
    }

    override fun unlinkPayPal(): Single<Unit> {
        return invokeWithUserAccount(AuthApi::class) { appId, user ->
            unlinkPayPal(appId, user.authenticationToken.value)
        }
    }

    /**
     * The request body takes the email first, then the first and last names, which differs from
     * this method's parameter order.
     */
    override fun linkPayPal(firstName: String, lastName: String, emailAddress: String): Single<UserAccountModel.PaymentMethod.PayPalAccount> {
        return invokeWithUserAccount(AuthApi::class) { appId, user ->
            linkPayPal(appId, user.authenticationToken.value, LinkPayPalRequestBody(emailAddress, firstName, lastName))
        }
    }

    /**
     * The cookie domain is read from config on every call and sent along with the token.
     */
    override fun getUserCookie(): Single<String> {
        return invokeWithUserAccount(AuthApi::class) { appId, user ->
            getUserSync(appId, user.authenticationToken.value, appConfig.read(WebUserCookieDomainKey))
        }
    }

    /**
     * Passes null for every optional argument, including the single body field, so no narrowing
     * values are sent with the request.
     */
    override fun getPayoutHistory(): Single<List<PayoutTransactionModel>> {
        return invokeWithUserAccount(TransactionHistoryApi::class) { appId, user ->
            getPayoutTransactionHistory(appId, user.authenticationToken.value, null, null, null, null, PayoutHistoryRequestBody(null))
        }
    }

    override fun getShoppingHistory(): Single<List<ShoppingTransactionModel>> {
        return invokeWithUserAccount(TransactionHistoryApi::class) { appId, user ->
            getShoppingTransactionHistory(appId, user.authenticationToken.value, null, null, null, null)
        }
    }

    override fun requestVerificationCode(phoneNumber: String,
                                         verificationMode: PhoneVerificationMode): Single<Unit> {
        return invokeWithUserAccount(AuthApi::class) { appId, user ->
            val token = user.authenticationToken.value
            // The first verification mode is sent as SMS, the second as a voice call
            val mode = when (verificationMode.ordinal) {
                // Matching on the ordinal ties this to the declaration order of
                // PhoneVerificationMode. Reordering its constants swaps the channel, and any third
                // constant reaches the else branch and throws. For example, ordinal 1 yields
                // VOICE_CALL.
                0 -> RequestAuthCodeRequestBody.VerificationMode.SMS
                1 -> RequestAuthCodeRequestBody.VerificationMode.VOICE_CALL
                else -> throw NoWhenBranchMatchedException()
            }
            requestAuthCode(appId, token, RequestAuthCodeRequestBody(phoneNumber, mode))
        }
    }

    /**
     * Lifetime savings come from the transaction history service, not the auth service.
     */
    override fun getWalletDetails(): Single<UserAccountModel.LifetimeSavings> {
        return invokeWithUserAccount(TransactionHistoryApi::class) { appId, user ->
            getWalletDetails(appId, user.authenticationToken.value)
        }
    }
}
