/*
 * Sets up the shared list deserializer for Reward elements, passing rebateOfferId as the unique
 * key field.
 */
package com.obletix.ciapp.account.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

internal class RewardListDeserializer : AbstractListDeserializer<ShoppingHistoryNetworkModel.Reward>(
    elementClass = ShoppingHistoryNetworkModel.Reward::class.java,
    uniqueKeyField = "rebateOfferId"
) {
}
