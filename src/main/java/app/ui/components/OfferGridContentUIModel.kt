/*
 * Builds the display state for one offer tile in a grid, either directly or from an OfferModel
 * through the secondary constructor. That constructor wraps text in StringSource values and
 * formats the expiry date as M/d/yy into a string resource. It marks the offer activated whenever
 * it has an activation date, and always leaves retailerLimitations null. The availability line
 * prefers a summary of included retailers and falls back to an exclusions notice.
 */
package app.ui.components

import app.imageloader.ImageSource
import app.ui.text.format
import com.obletix.ciapp.R
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.rebates.model.OfferModel

data class OfferGridContentUIModel(
    val id: String,
    val productImage: ImageSource,
    val name: StringSource,
    val type: OfferModel.OfferType,
    val retailerLimitations: StringSource?,
    val savingSummary: StringSource,
    val isExpiringSoon: Boolean,
    val expiration: StringSource,
    val purchaseCondition: StringSource,
    var availabilityDescription: StringSource?,
    val isActivated: Boolean,
    val isActivationPending: Boolean,
    val isActivationFailed: Boolean
) {
    constructor(model: OfferModel) : this(
        id = model.id,
        productImage = ImageSource.UrlSource(model.productImageUrl, R.drawable.ic_product_placeholder),
        name = StringSource.String(model.productName),
        type = model.type,
        retailerLimitations = null,
        savingSummary = StringSource.String(model.savingsSummary),
        isExpiringSoon = model.isExpiringSoon,
        expiration = StringSource.Res(
            R.string.offersGridContent_expiration_text,
            arrayOf(format(model.expiryDate, "M/d/yy"))
        ),
        purchaseCondition = StringSource.String(model.purchaseCondition.presentation ?: ""),
        availabilityDescription = model.includedRetailers.takeIf { it.isNotEmpty() }?.let { included ->
            val firstTwoRetailers = included.joinToString(limit = 2, truncated = "") { it.name }
            val firstStr = StringSource.Res(R.string.offersGridContent_onlyAt_text, formatArgs = arrayOf(firstTwoRetailers))
            if (included.size > 2) {
                // With five included retailers, the first two are named and this adds a count of 3
                // more.
                val secondStr = StringSource.Res(R.string.offersGridContent_more_text, formatArgs = arrayOf(included.size - 2))
                StringSource.Concat(listOf(firstStr, secondStr))
            } else {
                firstStr
            }
        } ?: model.excludedRetailers.takeIf { it.isNotEmpty() }?.let {
            // Reached only when there are no included retailers; if both retailer lists are empty,
            // the description stays null.
            StringSource.Res(R.string.offersGridContent_exclusionsApply_text)
        },
        isActivated = model.activationDate != null,
        isActivationPending = model.isActivationPending,
        isActivationFailed = model.isActivationFailed
    )
}
