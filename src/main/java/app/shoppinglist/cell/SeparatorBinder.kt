/*
 * Builds and binds the LIST_SEPARATOR row as a ListSeparatorView. bind only passes the cell's
 * listSeparatorModel to the view and subscribes to nothing.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.ListSeparatorView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import app.shoppinglist.presenter.ShoppingListPresenterContract

class SeparatorBinder : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.LIST_SEPARATOR) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(listSeparatorView = ListSeparatorView(parent.context).apply {
            // Width wraps content rather than matching the parent, so the separator takes only the
            // width that the view measures for itself.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    inner class ViewHolder(private val listSeparatorView: ListSeparatorView) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(listSeparatorView) {

        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // Throws ClassCastException if a cell that is not a separator is routed here.
            item as ShoppingListCell.ListSeparatorCell
            listSeparatorView.bind(item.listSeparatorModel)
        }
    }
}
