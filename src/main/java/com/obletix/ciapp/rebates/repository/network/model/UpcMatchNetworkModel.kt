/*
 * Reduces a UPC match response to the ids of its offers. Jackson reads the list through
 * OfferListDeserializer, and build filters it with predicate and keeps each surviving offerId in
 * order.
 */
package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.common.network.model.reportMissingPropertyValue
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.databind.annotation.JsonDeserialize

@JsonIgnoreProperties(ignoreUnknown = true)
internal class UpcMatchNetworkModel(
    @JsonDeserialize(using = OfferListDeserializer::class)
    val offers: List<Offer>
) : BaseNetworkModel<List<String>> {

    /**
     * offerType is accepted from the JSON but never stored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    class Offer(
        val offerId: String,
        @Suppress("UNUSED_PARAMETER") offerType: String
    )

    // Offers without an id are reported and skipped.
    private val predicate: (Offer) -> Boolean = {
        it.offerId.isNotEmpty() ||
            reportMissingPropertyValue("offerId").let { false }
    }

    /**
     * For example, ids "a", "", "b" yield ["a", "b"], with one missing-property report for the
     * empty id.
     */
    override fun build(): List<String> {
        return offers
            .filter(predicate)
            .map { it.offerId }
    }
}
