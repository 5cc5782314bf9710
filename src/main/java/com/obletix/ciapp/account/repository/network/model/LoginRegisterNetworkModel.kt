/*
 * Turns a login or register response into a UserAccountModel. It first checks the id, e-mail and
 * JWT with requirePropertyNotEmpty, then maps the sign-in source and builds the nested token
 * through M2TokenNetworkModel.build. Phone, PayPal account and savings values are then assembled
 * from the flat response fields. Unknown fields are ignored during deserialization.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.requirePropertyNotEmpty
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class LoginRegisterNetworkModel(
    val userId: String,
    val email: String,
    val phoneNumber: String?,
    val phoneNumberVerified: Boolean = false,
    val jwtToken: String,
    val userToken: M2TokenNetworkModel,
    val zipCode: String?,
    val paypalEmail: String?,
    val source: AuthenticationType?
) : BaseNetworkModel<UserAccountModel> {

    /**
     * Reads the lowercase source strings, so "apple" becomes APPLE; build then maps each value
     * onto the account model's own enum.
     */
    enum class AuthenticationType {
        @JsonProperty("apple")
        APPLE,

        @JsonProperty("facebook")
        FACEBOOK
    }

    override fun build(): UserAccountModel {
        requirePropertyNotEmpty(userId, "userId")
        requirePropertyNotEmpty(email, "email")
        requirePropertyNotEmpty(jwtToken, "jwtToken")

        // No source means the account was registered with e-mail and password
        val authenticationType = when (source) {
            AuthenticationType.APPLE -> UserAccountModel.AuthenticationType.APPLE
            AuthenticationType.FACEBOOK -> UserAccountModel.AuthenticationType.FACEBOOK
            // Besides the two social sources, only a missing or null source reaches this branch.
            null -> UserAccountModel.AuthenticationType.EMAIL
        }

        // This local shadows the property, so later references to userToken use the built model. A
        // failure in the nested build propagates out of this build.
        val userToken = userToken.build()

        // The phone object is always created, even when the number is null; isVerified falls back
        // to the constructor default of false.
        val phone = UserAccountModel.Phone(
            number = phoneNumber,
            isVerified = phoneNumberVerified
        )

        // A null paypalEmail gives no payment method. Unlike LinkPayPalNetworkModel, an empty
        // string is not rejected here and still yields a PayPal account.
        val paymentMethod = paypalEmail?.let { emailAddress ->
            UserAccountModel.PaymentMethod.PayPalAccount(
                email = emailAddress
            )
        }

        // The response carries no savings figures, so both totals start at 0.0.
        val lifetimeSavings = UserAccountModel.LifetimeSavings(
            pending = 0.0,
            credited = 0.0
        )

        return UserAccountModel(
            id = userId,
            email = email,
            authenticationToken = userToken,
            phone = phone,
            velnemexJwtToken = jwtToken,
            zipCode = zipCode,
            authenticationType = authenticationType,
            paymentMethod = paymentMethod,
            lifetimeSavings = lifetimeSavings
        )
    }
}
