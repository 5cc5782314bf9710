/*
 * Reads the wallet's cash-back totals from the response and builds LifetimeSavings from the
 * pending and credited amounts.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.account.model.UserAccountModel
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

@JsonIgnoreProperties(ignoreUnknown = true)
class WalletDetailsNetworkModel(
    val cashBackPending: Double,
    val cashBackCredited: Double,
    val currency: Currency,
    val paymentAccountStatus: String?
) : BaseNetworkModel<UserAccountModel.LifetimeSavings> {

    /**
     * currency and paymentAccountStatus are not copied into LifetimeSavings.
     */
    override fun build() = UserAccountModel.LifetimeSavings(
        pending = cashBackPending,
        credited = cashBackCredited
    )

    @Suppress("unused") // the enum constants are referenced on runtime by Jackson
    enum class Currency {
        // USD is the only constant, so the currency field maps only from the JSON value USD.
        @JsonProperty("USD")
        USD
    }
}
