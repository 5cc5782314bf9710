/*
 * Sealed cell model for the category gallery, with one variant that wraps an offer grid model and
 * tags it with the OFFER cell type.
 */
package app.offers.search.cell

import app.ui.base.CellItem
import app.ui.components.OfferGridContentUIModel
import com.obletix.ciapp.rebates.view.binder.CategoryGalleryCellType

sealed class CategoryGalleryCell(type: CategoryGalleryCellType) : CellItem<CategoryGalleryCellType>(type) {
    data class Offer(
        val offer: OfferGridContentUIModel
    ) : CategoryGalleryCell(CategoryGalleryCellType.OFFER)
}
