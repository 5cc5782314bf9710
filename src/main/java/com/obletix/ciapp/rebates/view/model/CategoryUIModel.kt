/*
 * Holds a rebate category's display data and builds it from a CategoryModel, turning each offer
 * into a grid entry.
 */
package com.obletix.ciapp.rebates.view.model

import app.ui.components.OfferGridContentUIModel
import com.obletix.ciapp.rebates.model.CategoryModel

data class CategoryUIModel(
    val id: String,
    val name: String,
    val imageUrl: String,
    val seeAllTitle: String,
    val offers: List<OfferGridContentUIModel>
) {
    /**
     * Offers keep their source order, and an empty offer list yields an empty list; imageUrl and
     * seeAllTitle are always left blank.
     */
    constructor(model: CategoryModel) : this(
        id = model.id,
        name = model.name,
        imageUrl = "",
        seeAllTitle = "",
        offers = model.offers.map { offer -> OfferGridContentUIModel(offer) }
    )
}
