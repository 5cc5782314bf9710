/*
 * Supplies the separator cell of the shopping history list under
 * ShoppingHistoryCellType.LIST_SEPARATOR. createViewHolder builds a ListSeparatorView, and bind
 * casts the item to ListSeparatorItem and the bundle to TransactionBundle, then binds the model.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.TransactionBundle
import app.ui.atoms.ListSeparatorView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.view.binder.ShoppingHistoryCellType

class ListSeparatorBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryCellType, Any, Any>(ShoppingHistoryCellType.LIST_SEPARATOR) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = ListSeparatorView(ctx).apply {
            // Unlike the detail-list separator, this one is given the full list width.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }

        return ListSeparatorHolder(view)
    }

    inner class ListSeparatorHolder(
        val view: ListSeparatorView,
    ) : CellViewHolder<Any, Any>(view) {

        override fun bind(itemData: Any, dialogBundle: Any, position: Int) {
            // Both casts run before binding, so a mismatched item or bundle throws
            // ClassCastException.
            val cellItem = itemData as ShoppingHistoryItem.ListSeparatorItem
            val dialog = dialogBundle as TransactionBundle
            view.bind(cellItem.model)
        }
    }
}
