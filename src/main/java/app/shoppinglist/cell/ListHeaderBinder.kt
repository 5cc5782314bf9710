/*
 * Creates and binds the shopping list's LIST_HEADER rows. The binder builds a ListHeaderView in
 * code. Its view holder shows the model of the ListHeaderCell it is given. It also subscribes to
 * the header's button taps and sends them to the presenter's inputs, keeping that subscription in
 * the holder's disposables.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.shoppinglist.presenter.ShoppingListPresenterContract
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ListHeaderView
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType

class ListHeaderBinder : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.LIST_HEADER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(ListHeaderView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        })
    }

    inner class ViewHolder(private val view: ListHeaderView) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(view) {
        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // A smart cast: a cell of any other kind throws ClassCastException, so only
            // LIST_HEADER cells may come here.
            item as ShoppingListCell.ListHeaderCell
            view.bind(item.model)
            // The header's Edit/Done button toggles editing of the list
            disposables.add(view.complementaryItemTapped.subscribe { presenter.inputs.editItemsTapped() })
        }
    }
}
