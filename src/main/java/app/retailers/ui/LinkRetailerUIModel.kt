/*
 * Immutable view state for a retailer card-linking screen: header, description, card input,
 * supporting texts and the link button title. isWebsitePresent is a separate flag from
 * websiteText.
 */
package app.retailers.ui

import app.ui.atoms.TitleHeaderUIModel
import app.ui.components.TextInputUIModel
import com.obletix.ciapp.common.StringSource

data class LinkRetailerUIModel(
    val header: TitleHeaderUIModel,
    val description: StringSource,
    val textInput: TextInputUIModel,
    val noCardText: StringSource,
    val websiteText: StringSource,
    val isWebsitePresent: Boolean,
    val noteSpanText: StringSource,
    val noteText: StringSource,
    val linkCardButtonTitle: StringSource
)
