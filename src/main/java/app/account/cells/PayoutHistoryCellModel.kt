/*
 * Defines the payout history list's three item kinds, each tying a PayoutHistoryCellType and a
 * stable id string to one UI model.
 */
package app.account.cells

import app.ui.atoms.InfoBoxUIModel
import app.ui.atoms.PayoutHistoryItemUIModel
import app.ui.base.CellItem
import com.obletix.ciapp.account.view.binder.PayoutHistoryCellType
import com.obletix.ciapp.ui.atoms.ListButtonUIModel

sealed class PayoutHistoryCellModel(type: PayoutHistoryCellType, stableId: String) : CellItem<PayoutHistoryCellType>(type, stableId) {

    data class InfoBox(val info: InfoBoxUIModel) : PayoutHistoryCellModel(PayoutHistoryCellType.INFO_BOX, "infobox")

    /**
     * The id is built from the string forms of status and amount, so items that differ in either
     * one get different ids.
     */
    data class PayoutHistoryItem(val model: PayoutHistoryItemUIModel) : PayoutHistoryCellModel(PayoutHistoryCellType.PAYOUT_HISTORY_ITEM, "item_${model.status}+${model.amount}")

    data class ListButton(val model: ListButtonUIModel) : PayoutHistoryCellModel(PayoutHistoryCellType.LIST_BUTTON, "listbutton")
}
