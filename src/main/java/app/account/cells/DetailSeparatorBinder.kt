/*
 * Supplies the separator cell of the shopping history detail list under
 * ShoppingHistoryDetailCellType.LIST_SEPARATOR. createViewHolder makes a ListSeparatorView, and
 * bind casts the item to ListSeparator and the bundle to DialogBundle before handing the model to
 * the view.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.DialogBundle
import app.ui.atoms.ListSeparatorView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType

class DetailSeparatorBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryDetailCellType, Any, Any>(ShoppingHistoryDetailCellType.LIST_SEPARATOR) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = ListSeparatorView(ctx).apply {
            // Both dimensions are wrap-content, so the separator's width comes from
            // ListSeparatorView itself rather than from the list width as in the other rows.
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }

        return DetailSeparatorHolder(view)
    }

    inner class DetailSeparatorHolder(
        val view: ListSeparatorView,
    ) : CellViewHolder<Any, Any>(view) {

        override fun bind(itemData: Any, dialogBundle: Any, position: Int) {
            val cellItem = itemData as ShoppingHistoryDetailItem.ListSeparator
            val dialog = dialogBundle as DialogBundle
            view.bind(cellItem.model)
        }
    }
}
