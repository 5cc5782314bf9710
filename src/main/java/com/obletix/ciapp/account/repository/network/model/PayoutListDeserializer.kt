/*
 * Sets up the shared list deserializer for Payout elements, passing payoutId as the unique key
 * field.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

class PayoutListDeserializer : AbstractListDeserializer<PayoutHistoryNetworkModel.Payout>(
    elementClass = PayoutHistoryNetworkModel.Payout::class.java,
    uniqueKeyField = "payoutId"
) {
}
