/*
 * Creates and binds the shopping list's LIST_BUTTON rows. The binder builds a ListButtonView in
 * code, and its view holder shows the model of the ListButtonCell it is given.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.shoppinglist.presenter.ShoppingListPresenterContract
import app.ui.atoms.ListButtonView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType

class ListButtonBinder : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.LIST_BUTTON) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(ListButtonView(parent.context).apply {
            // Full width and the height of its content, with no margins, unlike the info box.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    inner class ViewHolder(private val view: ListButtonView) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(view) {
        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // A smart cast: a cell of any other kind throws ClassCastException, so the adapter may
            // hand this holder LIST_BUTTON cells only.
            item as ShoppingListCell.ListButtonCell
            view.bind(item.model)
        }
    }
}
