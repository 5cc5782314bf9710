/*
 * Builds and binds the shopping list's MY_LIST_ITEM row. createViewHolder wraps a full-width
 * MyListItemView in a ViewHolder. bind renders the item model, then subscribes the view's
 * checkbox, touch-down and delete streams to consumers that call presenter inputs, adding each
 * subscription to the holder's disposables. The holder also answers canReorder from a flag that
 * bind sets, so that answer reflects the most recently bound item.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.ui.molecules.MyListItemView
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import app.shoppinglist.list.Reorderable
import app.shoppinglist.presenter.ShoppingListPresenterContract

class MyListItemBinder : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.MY_LIST_ITEM) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(myListItemView = MyListItemView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    inner class ViewHolder(private val myListItemView: MyListItemView) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(myListItemView), Reorderable {

        private var checked: Boolean = false

        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // Throws ClassCastException if any other cell type reaches this binder; after it, item
            // is smart-cast so its model can be read.
            item as ShoppingListCell.ShoppingListItemCell
            myListItemView.bindTo(item.model)
            // only unchecked items can be reordered
            checked = !item.model.isChecked

            disposables.add(myListItemView.checkboxTapped.subscribe(CheckboxTappedConsumer(presenter)))

            // Passes the holder itself so the consumer reads the row's adapter position at the
            // moment of touch-down rather than at bind time.
            disposables.add(myListItemView.handleTouchDown.subscribe(TouchDownConsumer(this, presenter)))
            disposables.add(myListItemView.deleteTapped.subscribe(DeleteTappedConsumer(presenter.inputs::deleteItemTapped)))
        }

        override fun canReorder(): Boolean = checked
    }
}
