/*
 * Carries the data OfferDetailsHeaderView binds: image, brand title, and reward and condition
 * text, with offerType choosing the condition color.
 */
package app.ui.atoms

import app.imageloader.ImageSource
import com.obletix.ciapp.common.StringSource
import com.obletix.ciapp.rebates.model.OfferModel

data class OfferDetailsHeaderUIModel(
    val productImage: ImageSource,
    val brandName: StringSource,
    val rewardValueInfo: StringSource,
    val purchaseCondition: StringSource,
    val offerType: OfferModel.OfferType
)
