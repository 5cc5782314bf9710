/*
 * Binds the shared list deserializer to UpcQueryNetworkModel.OfferUpcs and passes it "offerId" as
 * the key property name.
 */
package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

internal class OfferUpcListDeserializer: AbstractListDeserializer<UpcQueryNetworkModel.OfferUpcs>(
    UpcQueryNetworkModel.OfferUpcs::class.java,
    "offerId"
)
