/*
 * Defines the three kinds of rows in the offers search list. Each kind ties a cell type to the
 * stable id that the list uses to tell items apart.
 */
package app.offers.search.cell

import app.ui.atoms.InfoBoxUIModel
import app.ui.components.OfferGridContentUIModel
import app.ui.base.CellItem
import com.obletix.ciapp.rebates.view.binder.OffersSearchCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel

sealed class OffersSearchCellItem(cellType: OffersSearchCellType, stableId: String) :
    CellItem<OffersSearchCellType>(cellType, stableId) {

    data class Offer(val offer: OfferGridContentUIModel) :
        OffersSearchCellItem(OffersSearchCellType.OFFER, offer.id)

    /**
     * These ids come from the displayed text, so two info boxes with equal descriptions get the
     * same id, as do two buttons with equal titles.
     */
    data class InfoBox(val info: InfoBoxUIModel) :
        OffersSearchCellItem(OffersSearchCellType.INFO_BOX, "infoBox_${info.description}")

    data class ListButton(val model: ListButtonUIModel) :
        OffersSearchCellItem(OffersSearchCellType.LIST_BUTTON, "button_${model.title}")
}
