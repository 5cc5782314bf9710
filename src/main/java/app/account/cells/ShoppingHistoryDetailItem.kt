/*
 * Defines the rows the shopping history detail list can hold. Each row pairs one UI model with the
 * fixed cell type that selects its binder.
 */
package app.account.cells

import app.ui.atoms.BasicCellUIModel
import app.ui.base.CellItem
import app.ui.components.ProfileListHeaderUIModel
import app.ui.components.RedemptionOfferUIModel
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel
import com.obletix.ciapp.ui.molecules.CenteredHeaderUIModel
import com.obletix.ciapp.ui.molecules.RedemptionReceiptUIModel

/**
 * The class is sealed, so a when over its subclasses is exhaustive once all seven are covered. The
 * constructor passes only the cell type to CellItem, with no stable id.
 */
sealed class ShoppingHistoryDetailItem(
    cellType: ShoppingHistoryDetailCellType
) : CellItem<ShoppingHistoryDetailCellType>(cellType) {
    
    /**
     * ListHeaderBinder casts to this class and binds model, and CenteredHeader and BasicCell are
     * read the same way by their binders.
     */
    data class ListHeader(val model: ProfileListHeaderUIModel) : ShoppingHistoryDetailItem(ShoppingHistoryDetailCellType.LIST_HEADER)
    data class CenteredHeader(val model: CenteredHeaderUIModel) : ShoppingHistoryDetailItem(ShoppingHistoryDetailCellType.CENTERED_HEADER)
    data class RedemptionReceipt(val model: RedemptionReceiptUIModel) : ShoppingHistoryDetailItem(ShoppingHistoryDetailCellType.REDEMPTION_RECEIPT)
    data class RedemptionOffer(val model: RedemptionOfferUIModel) : ShoppingHistoryDetailItem(ShoppingHistoryDetailCellType.REDEMPTION_OFFER)
    data class BasicCell(val model: BasicCellUIModel) : ShoppingHistoryDetailItem(ShoppingHistoryDetailCellType.BASIC_CELL)
    /**
     * ShoppingHistoryListButtonBinder keeps the whole item after its cast, so this model field is
     * reached as model.model.
     */
    data class ListButton(val model: ListButtonUIModel) : ShoppingHistoryDetailItem(ShoppingHistoryDetailCellType.LIST_BUTTON)
    data class ListSeparator(val model: ListSeparatorUIModel) : ShoppingHistoryDetailItem(ShoppingHistoryDetailCellType.LIST_SEPARATOR)
}
