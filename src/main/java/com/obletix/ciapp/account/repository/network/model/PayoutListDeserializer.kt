package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

/**
 * Reads payouts as Payout elements, with payoutId named as the id property.
 */
internal class PayoutListDeserializer : AbstractListDeserializer<PayoutHistoryNetworkModel.Payout>(
    valueClass = PayoutHistoryNetworkModel.Payout::class.java,
    idProperty = "payoutId"
) {
}
