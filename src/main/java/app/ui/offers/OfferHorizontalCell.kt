/*
 * Cell items for the offer carousel. Offer wraps one offer model with the OFFER cell type.
 */
package app.ui.offers

import app.ui.base.CellItem
import app.ui.components.OfferGridContentUIModel
import com.obletix.ciapp.ui.organisms.OfferHorizontalCellType

sealed class OfferHorizontalCell(cellType: OfferHorizontalCellType) :
    CellItem<OfferHorizontalCellType>(cellType) {

    data class Offer(val offer: OfferGridContentUIModel) : OfferHorizontalCell(
        OfferHorizontalCellType.OFFER
    )
}
