/*
 * Supplies the redemption cell of the shopping history list under
 * ShoppingHistoryCellType.REDEMPTION. createViewHolder builds a full-width RedemptionView, and
 * bind casts the item to RedemptionItem and the bundle to TransactionBundle before passing the
 * model on.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.TransactionBundle
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.RedemptionView
import com.obletix.ciapp.account.view.binder.ShoppingHistoryCellType

class RedemptionBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryCellType, Any, Any>(ShoppingHistoryCellType.REDEMPTION) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = RedemptionView(ctx).apply {
            // Full list width with content height, so the redemption row grows with what the view
            // shows.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }

        return RedemptionHolder(view)
    }

    inner class RedemptionHolder(
        val view: RedemptionView,
    ) : CellViewHolder<Any, Any>(view) {

        override fun bind(itemData: Any, dialogBundle: Any, position: Int) {
            // A wrongly typed item or bundle throws ClassCastException here, before the view is
            // bound.
            val cellItem = itemData as ShoppingHistoryItem.RedemptionItem
            val dialog = dialogBundle as TransactionBundle
            view.bind(cellItem.model)
        }
    }
}
