package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.ListSeparatorView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.client.core.common.base.ItemData
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType
import f.a.a.m.presenter.ShoppingListPresenter2

class SeparatorBinder : CellBinder<CellViewHolder<ItemData, ShoppingListPresenter2>, ShoppingListCellType, ItemData, ShoppingListPresenter2>(ShoppingListCellType.LIST_SEPARATOR) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ItemData, ShoppingListPresenter2> {
        return ViewHolder(listSeparatorView = ListSeparatorView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        })
    }

    inner class ViewHolder(private val listSeparatorView: ListSeparatorView) : CellViewHolder<ItemData, ShoppingListPresenter2>(listSeparatorView) {

        override fun bind(item: ItemData, presenter: ShoppingListPresenter2, position: Int) {
            item as ShoppingListCell.ListSeparatorCell
            listSeparatorView.bind(item.model)
        }
    }
}
