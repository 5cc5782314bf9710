/*
 * Models the rows of the shopping history list. Each row gives CellItem a cell type and a stable
 * id string.
 */
package app.account.cells

import app.ui.atoms.InfoBoxUIModel
import app.ui.base.CellItem
import app.ui.components.ProfileListHeaderUIModel
import app.ui.components.RedemptionUIModel
import com.obletix.ciapp.account.view.binder.ShoppingHistoryCellType
import com.obletix.ciapp.ui.atoms.ListSeparatorUIModel

/**
 * Base type for items in shopping history
 */
sealed class ShoppingHistoryItem(
    cellType: ShoppingHistoryCellType,
    stableId: String
) : CellItem<ShoppingHistoryCellType>(cellType, stableId) {

    /**
     * The id embeds the redemption id, so a model whose id is 42 yields "redemption_42", and
     * distinct redemption ids give distinct stable ids.
     */
    data class RedemptionItem(val model: RedemptionUIModel) : ShoppingHistoryItem(
        ShoppingHistoryCellType.REDEMPTION,
        "redemption_${model.id}"
    )

    /**
     * Every instance gets the fixed id "infobox", so two info boxes in one list carry equal ids;
     * separators behave the same way with "separator".
     */
    data class InfoBoxItem(val model: InfoBoxUIModel) : ShoppingHistoryItem(
        ShoppingHistoryCellType.INFO_BOX,
        "infobox"
    )

    data class ListSeparatorItem(val model: ListSeparatorUIModel) : ShoppingHistoryItem(
        ShoppingHistoryCellType.LIST_SEPARATOR,
        "separator"
    )

    /**
     * A header titled "Offers" gets "header_Offers", so headers with equal titles share an id.
     */
    data class ListHeaderItem(val model: ProfileListHeaderUIModel) : ShoppingHistoryItem(
        ShoppingHistoryCellType.LIST_HEADER,
        "header_${model.title}"
    )
}
