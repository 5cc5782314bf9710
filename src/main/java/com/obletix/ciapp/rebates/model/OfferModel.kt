/*
 * Holds one rebate offer, with its purchase condition and offer type as sealed hierarchies that
 * Jackson resolves through an external "type" property. Two derived properties, hidden from JSON,
 * give the offer's state from its activation and redemption dates and tell whether it expires
 * soon. The second reads a config value through the global Koin context on each access, so Koin
 * must be started before it is read.
 */
package com.obletix.ciapp.rebates.model

import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.core.common.base.daysUntil
import com.obletix.ciapp.common.model.BaseModel
import com.fasterxml.jackson.annotation.JsonTypeInfo
import com.fasterxml.jackson.annotation.JsonIgnore
import org.koin.core.context.KoinContextHandler
import java.util.Date

data class OfferModel(
    val id: String,
    val omsCid: Int,
    val type: OfferType,
    val savingsSummary: String,
    val purchaseCondition: PurchaseCondition,
    val description: String,
    val disclaimer: String,
    val expiryDate: Date,
    val productName: String,
    val productImageUrl: String,
    val excludedRetailers: List<Retailer>,
    val includedRetailers: List<Retailer>,
    val activationDate: Date?,
    val redemptionDate: Date?,
    val offerRank: Int,
    val isActivationPending: Boolean = false,
    val isActivationFailed: Boolean = false
) : BaseModel {

    @JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, property = "type", include = JsonTypeInfo.As.EXTERNAL_PROPERTY)
    sealed class PurchaseCondition(open val presentation: String?) {
        data class Amount(val amount: Double, override val presentation: String) :
            PurchaseCondition(presentation)

        /**
         * Unlike Amount, a Quantity condition may have a null presentation.
         */
        data class Quantity(val quantity: Int, override val presentation: String?) :
            PurchaseCondition(presentation)
    }

    data class Retailer(val name: String, val id: String)

    @JsonTypeInfo(use = JsonTypeInfo.Id.MINIMAL_CLASS, property = "type", include = JsonTypeInfo.As.EXTERNAL_PROPERTY)
    sealed class OfferType {
        /**
         * It carries no data, so a single object stands for every coupon offer.
         */
        object Coupon : OfferType()
        data class Continuity(val progress: ContinuityProgress) : OfferType()
    }

    enum class OfferState {
        AVAILABLE,
        ACTIVATED,
        REDEEMED
    }

    @get:JsonIgnore
    val offerState: OfferState
        get() = when {
            // Redemption is checked first, so an offer with both dates set counts as REDEEMED.
            redemptionDate != null -> OfferState.REDEEMED
            activationDate != null -> OfferState.ACTIVATED
            else -> OfferState.AVAILABLE
        }

    // Expiring soon when fewer days remain until expiry than the configured period.
    @get:JsonIgnore
    val isExpiringSoon: Boolean
        get() {
            val reader = KoinContextHandler.get().get<ConfigReader>()
            // The config value is accepted as any Number and truncated by toInt, so 7.9 gives 7; a
            // value that is not a Number makes the cast throw.
            val expiringSoonDays = (reader.read(ConfigKey.RebatesKey.ExpiringSoonDaysPeriodKey) as Number).toInt()
            // Example: with a period of 7, an offer is expiring soon when daysUntil returns 6, but
            // not when it returns 7.
            return Date().daysUntil(expiryDate) < expiringSoonDays
        }

    data class ContinuityProgress(
        val type: ContinuityType,
        val pendingBalance: Double,
        val accumulatedBalance: Double,
        val rewardThreshold: Double
    )

    enum class ContinuityType { DOLLAR, QUANTITY }
}
