/*
 * Models a shopping list item as an immutable data class whose Type carries kind-specific data; an
 * offer holds retailers, expiry, image and optional continuity progress, and works out on each
 * access whether it expires soon using a threshold read from configuration.
 */
package com.obletix.ciapp.shoppinglist.model

import app.config.keys.ConfigKey
import app.config.keys.ConfigReader
import app.core.common.base.daysUntil
import com.obletix.ciapp.rebates.model.OfferModel
import org.koin.core.context.KoinContextHandler
import java.util.Date

data class ShoppingListItemModel(
    val id: String,
    val title: String,
    val type: Type,
    val isChecked: Boolean,
    val position: Int
) {

    sealed class Type {
        data class Offer(
            val offerId: String,
            val savingsSummary: String,
            val description: String,
            val excludedRetailers: List<OfferModel.Retailer>,
            val includedRetailers: List<OfferModel.Retailer>,
            val expirationDate: Date,
            val imageUrl: String,
            val progress: ContinuityProgress?
        ) : Type() {
            // Expiring soon when fewer days remain than the configured threshold.
            val isExpiringSoon: Boolean
                get() {
                    // Resolved through the global Koin context on every access, so Koin must be
                    // started and the configured value must be a Number or the cast throws.
                    val threshold = (KoinContextHandler.get().get<ConfigReader>()
                        .read(ConfigKey.RebatesKey.ExpiringSoonDaysPeriodKey) as Number).toInt()
                    // The comparison is strict: with a threshold of 3, an offer 2 days out counts
                    // as expiring soon, but one 3 days out does not.
                    return Date().daysUntil(expirationDate) < threshold
                }
        }
    }

    data class ContinuityProgress(
        val type: ContinuityType,
        val accumulatedBalance: Double,
        val pendingBalance: Double,
        val rewardThreshold: Double
    )

    enum class ContinuityType {
        DOLLAR, QUANTITY;

        companion object
    }
}
