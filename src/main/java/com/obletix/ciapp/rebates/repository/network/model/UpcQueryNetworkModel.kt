/*
 * Converts a UPC query response into OfferUpcModel entries, one per offer in response order.
 * Jackson builds the offers through OfferUpcListDeserializer and maps type strings onto UpcType.
 * build reads a UPC count threshold from the injected configuration and flags and logs each
 * UPC-based offer above it. It also translates each network UpcType into the domain enum.
 */
package com.obletix.ciapp.rebates.repository.network.model

import com.obletix.ciapp.common.logger.QLog
import com.obletix.ciapp.common.network.model.BaseNetworkModel
import com.obletix.ciapp.rebates.model.OfferUpcModel
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.fasterxml.jackson.databind.annotation.JsonDeserialize
import app.config.keys.ConfigReader
import app.config.keys.ConfigKey.RebatesKey
import com.obletix.ciapp.common.extensions.lazyInject

@JsonIgnoreProperties(ignoreUnknown = true)
class UpcQueryNetworkModel(
    @JsonDeserialize(using = OfferUpcListDeserializer::class)
    val offers: List<OfferUpcs>
) : BaseNetworkModel<List<OfferUpcModel>> {

    @JsonIgnoreProperties(ignoreUnknown = true)
    class OfferUpcs (
        val offerId: String,
        val upcType: UpcType,
        val upcs: List<String>,
        val upcBased: Boolean,
        val upcCount: Int
    )

    enum class UpcType {
        @JsonProperty("UPC") UPC,
        @JsonProperty("UPC12") UPC12,
        @JsonProperty("EAN") EAN,
        @JsonProperty("GTIN") GTIN
    }

    /**
     * This is read only inside build, once per call.
     */
    private val configuration by lazyInject<ConfigReader>()

    override fun build(): List<OfferUpcModel> {
        // The threshold is read once per build and shared by every offer.
        val upcCountThreshold = configuration.read<Number>(RebatesKey.UpcCountThresholdKey).toInt()
        val list: MutableList<OfferUpcModel> = mutableListOf()
        offers.forEach {
            // The comparison is strict: with a threshold of 50, upcCount 50 is not flagged but 51
            // is. Offers with upcBased false are never flagged, whatever their count.
            val countExceedThreshold = it.upcBased && it.upcCount > upcCountThreshold
            if (countExceedThreshold) {
                QLog.logDebug("Network"){
                    "Offer has exceeded UPC threshold: offerId=${it.offerId}"
                }
            }
            list.add(
                OfferUpcModel(
                    it.offerId, it.upcType.let {
                        // Here it is the UpcType, which shadows the outer offer. The when is
                        // exhaustive, so any new constant needs a mapping.
                        when (it) {
                            UpcType.UPC -> OfferUpcModel.UpcType.UPC
                            UpcType.UPC12 -> OfferUpcModel.UpcType.UPC12
                            UpcType.EAN -> OfferUpcModel.UpcType.EAN
                            UpcType.GTIN -> OfferUpcModel.UpcType.GTIN
                        }
                    },
                    it.upcs,
                    it.upcBased,
                    countExceedThreshold
                )
            )
        }
        return list
    }
}
