/*
 * Supplies the redemption-receipt cell of the shopping history detail list under
 * ShoppingHistoryDetailCellType.REDEMPTION_RECEIPT. createViewHolder makes a full-width
 * RedemptionReceiptView for each holder, and bind casts the untyped item and bundle, then passes
 * only the receipt model to the view.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.DialogBundle
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.RedemptionReceiptView
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType

class DetailRedemptionReceiptBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryDetailCellType, Any, Any>(ShoppingHistoryDetailCellType.REDEMPTION_RECEIPT) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = RedemptionReceiptView(ctx).apply {
            // RecyclerView.LayoutParams let the list lay the receipt out at its full width with
            // wrap-content height.
            layoutParams = RecyclerView.LayoutParams(
                RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT
            )
        }

        return DetailRedemptionReceiptHolder(view)
    }

    inner class DetailRedemptionReceiptHolder(
        val view: RedemptionReceiptView,
    ) : CellViewHolder<Any, Any>(view) {

        override fun bind(itemData: Any, dialogBundle: Any, position: Int) {
            // Both casts run before binding; an item that is not a RedemptionReceipt, or a bundle
            // that is not a DialogBundle, throws ClassCastException.
            val cellItem = itemData as ShoppingHistoryDetailItem.RedemptionReceipt
            val dialog = dialogBundle as DialogBundle
            view.bind(cellItem.model)
        }
    }
}
