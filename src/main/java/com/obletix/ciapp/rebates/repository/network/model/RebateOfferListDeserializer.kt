/*
 * Binds the shared list deserializer to OfferModulesNetworkModel.RebateOffer and passes it
 * "offerId" as the key property name.
 */
package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

internal class RebateOfferListDeserializer: AbstractListDeserializer<OfferModulesNetworkModel.RebateOffer>(
    OfferModulesNetworkModel.RebateOffer::class.java,
    "offerId"
)
