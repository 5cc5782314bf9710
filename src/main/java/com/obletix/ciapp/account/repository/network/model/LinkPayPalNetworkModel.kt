/*
 * Turns a link-PayPal response into the account's PayPal payment method by copying the e-mail
 * address; unknown response fields are ignored and empty values are omitted when serializing.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.requirePropertyNotEmpty
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonInclude

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class LinkPayPalNetworkModel(
    val emailAddress: String
) : BaseNetworkModel<UserAccountModel.PaymentMethod.PayPalAccount> {

    override fun build(): UserAccountModel.PaymentMethod.PayPalAccount {
        // An empty address stops the build here, so no PayPal account is ever built with a blank
        // e-mail.
        requirePropertyNotEmpty(emailAddress, "emailAddress")

        return UserAccountModel.PaymentMethod.PayPalAccount(
            email = emailAddress
        )
    }
}
