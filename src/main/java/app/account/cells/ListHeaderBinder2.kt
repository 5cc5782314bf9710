/*
 * Supplies the header cell of the shopping history list under ShoppingHistoryCellType.LIST_HEADER.
 * createViewHolder builds a full-width ProfileListHeaderView, and bind casts the item to
 * ListHeaderItem and the bundle to TransactionBundle before passing the model to the view.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.TransactionBundle
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ProfileListHeaderView
import com.obletix.ciapp.account.view.binder.ShoppingHistoryCellType

class ListHeaderBinder2 : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryCellType, Any, Any>(ShoppingHistoryCellType.LIST_HEADER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = ProfileListHeaderView(ctx).apply {
            // Full width with wrap-content height, so the header spans the list and sizes to its
            // content.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }

        return ListHeaderHolder(view)
    }

    inner class ListHeaderHolder(
        val view: ProfileListHeaderView,
    ) : CellViewHolder<Any, Any>(view) {

        override fun bind(itemData: Any, dialogBundle: Any, position: Int) {
            // A non-ListHeaderItem item or a non-TransactionBundle bundle throws
            // ClassCastException here, before the view is touched.
            val cellItem = itemData as ShoppingHistoryItem.ListHeaderItem
            val dialog = dialogBundle as TransactionBundle
            view.bind(cellItem.model)
        }
    }
}
