/*
 * Renders LIST_BUTTON rows of the shopping history detail list as full-width ListButtonView cells.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.DialogBundle
import app.ui.atoms.ListButtonView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType

class ShoppingHistoryListButtonBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryDetailCellType, Any, Any>(ShoppingHistoryDetailCellType.LIST_BUTTON) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = ListButtonView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        // The holder returned here is the one whose bind receives each LIST_BUTTON item.
        return ListButtonViewHolder(view)
    }

    inner class ListButtonViewHolder(private val view: ListButtonView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            // Unlike the other detail binders, this cast keeps the whole ListButton item, so its
            // UI model is reached as model.model when binding.
            val model = cellItem as ShoppingHistoryDetailItem.ListButton
            // The presenter must be a DialogBundle, or this cast throws ClassCastException.
            val p = presenter as DialogBundle
            
            view.bind(model.model)
        }
    }
}
