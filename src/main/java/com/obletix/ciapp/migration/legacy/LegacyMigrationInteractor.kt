/*
 * Exposes a session stored by the legacy app through the AccountSession interface, so migration
 * code can read it like a current session. The userAccount getter builds a UserAccountModel from
 * the legacy access token and the legacy user record, while the other members hand back the legacy
 * service's Completables and values directly. Every member is a getter, so each read asks the
 * legacy service again instead of caching.
 */
package com.obletix.ciapp.migration.legacy

import app.account.session.AccountSession
import app.account.session.LegacyAccountSession
import com.obletix.ciapp.account.model.M2TokenModel
import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.migration.legacy.model.LFUserAccountModel
import io.reactivex.rxjava3.core.Completable
import org.koin.core.context.KoinContextHandler
import kotlin.LazyThreadSafetyMode

/**
 * userAccount is null if either the legacy token or the legacy user is null; a token without an
 * expiration becomes Expiration.Never, otherwise OnDate; the first PayPal email, if any, becomes
 * the payment method, and savings start at zero.
 */
class LegacyMigrationInteractor : AccountSession {

    // region Dependencies

    private val legacyService: LegacyAccountSession by lazy(LazyThreadSafetyMode.NONE) {
        // Resolved from the global Koin context on first use, so a LegacyAccountSession must be
        // registered before any property is read.
        KoinContextHandler.get().get<LegacyAccountSession>()
    }

    // endregion

    // region Public functions

    override val userAccount: UserAccountModel?
        get() = legacyService.getRiQAccessToken()?.let { token ->
            M2TokenModel(
                value = token.accessToken,
                expiration = token.expiration?.run { M2TokenModel.Expiration.OnDate(this) } ?: M2TokenModel.Expiration.Never,
                type = M2TokenModel.Type.ACCESS_TOKEN
            )
        }?.let { token ->
            legacyService.getUserAccount()?.let { user ->
                UserAccountModel(
                    id = user.userId,
                    email = user.userEmail,
                    authenticationToken = token,
                    phone = UserAccountModel.Phone(
                        number = user.userPhoneNumber,
                        isVerified = user.phoneNumberVerified
                    ),
                    velnemexJwtToken = user.jwtToken,
                    zipCode = null,
                    authenticationType = user.accountType.run {
                        // COUPONS and a missing account type both map to EMAIL; only FACEBOOK maps
                        // to FACEBOOK.
                        when (this) {
                            LFUserAccountModel.AccountType.COUPONS -> UserAccountModel.AuthenticationType.EMAIL
                            LFUserAccountModel.AccountType.FACEBOOK -> UserAccountModel.AuthenticationType.FACEBOOK
                            null -> UserAccountModel.AuthenticationType.EMAIL
                        }
                    },
                    paymentMethod = (user.payPalInfoModels?.firstOrNull()?.emailAddress)?.let { email ->
                        UserAccountModel.PaymentMethod.PayPalAccount(email = email)
                    },
                    lifetimeSavings = UserAccountModel.LifetimeSavings(
                        pending = 0.0,
                        credited = 0.0
                    )
                )
            }
        }

    override val refreshObservable: Completable
        get() = legacyService.getRefreshObservable()

    /**
     * Logging out is carried out by clearing the legacy service's stored data.
     */
    override val logoutObservable: Completable
        get() = legacyService.removeData()

    override val isLoggedIn: Boolean
        get() = legacyService.isLoggedIn()

    override val accessToken: String?
        get() = legacyService.getInstallationId()

    override val userObservable: Completable
        get() = legacyService.getUserObservable()

    // endregion
}
