package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.client.core.common.base.ItemData
import com.obletix.ciapp.ui.molecules.MyListItemView
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import f.a.a.m.list.Reorderable
import f.a.a.m.presenter.ShoppingListPresenter2

class MyListItemBinder : CellBinder<CellViewHolder<ItemData, ShoppingListPresenter2>, ShoppingListCellType, ItemData, ShoppingListPresenter2>(ShoppingListCellType.MY_LIST_ITEM) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ItemData, ShoppingListPresenter2> {
        return ViewHolder(itemView = MyListItemView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    inner class ViewHolder(private val itemView: MyListItemView) : CellViewHolder<ItemData, ShoppingListPresenter2>(itemView), Reorderable {

        private var checked: Boolean = false

        override fun bind(item: ItemData, presenter: ShoppingListPresenter2, position: Int) {
            item as ShoppingListCell.ShoppingListItemCell
            itemView.bindTo(item.model)
            // only unchecked items can be reordered
            checked = !item.model.checked

            itemView.checkboxTapped.a(CheckboxTappedConsumer(presenter))

            itemView.handleTouchDown.a(TouchDownConsumer(this, presenter))
            itemView.deleteTapped.a(DeleteTappedConsumer(presenter.view()::onDeleteTapped))
        }

        override fun canReorder(): Boolean = checked
    }
}
