/*
 * Holds the texts for an offer description and its expiry, an expiring-soon flag, and optional
 * availability text.
 */
package app.ui.atoms

import com.obletix.ciapp.common.StringSource

data class OfferDescriptionUIModel(
    val description: StringSource,
    val isExpiringSoon: Boolean,
    val expiration: StringSource,
    val availabilityDescription: StringSource?
)
