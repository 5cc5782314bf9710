/*
 * Binds the shared list deserializer to UpcMatchNetworkModel.Offer and passes it "offerId" as the
 * key property name.
 */
package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.json.jackson.AbstractListDeserializer

internal class OfferListDeserializer : AbstractListDeserializer<UpcMatchNetworkModel.Offer>(
    UpcMatchNetworkModel.Offer::class.java,
    "offerId"
)
