package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

/**
 * Reads Reward elements, with rebateOfferId named as the id property.
 */
internal class RewardListDeserializer : AbstractListDeserializer<ShoppingHistoryNetworkModel.Reward>(
    valueClass = ShoppingHistoryNetworkModel.Reward::class.java,
    idProperty = "rebateOfferId"
) {
}
