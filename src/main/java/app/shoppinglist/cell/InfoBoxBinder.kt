/*
 * Creates and binds the shopping list's INFO_BOX rows. The binder builds an InfoBoxView in code,
 * with no layout file. Its view holder then shows the model of the InfoBoxCell it is given.
 */
package app.shoppinglist.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.shoppinglist.presenter.ShoppingListPresenterContract
import app.ui.atoms.InfoBoxView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx
import com.obletix.ciapp.shoppinglist.view.binder.ShoppingListCellType

class InfoBoxBinder : CellBinder<CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>, ShoppingListCellType, ShoppingListCell, ShoppingListPresenterContract>(ShoppingListCellType.INFO_BOX) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<ShoppingListCell, ShoppingListPresenterContract> {
        return ViewHolder(InfoBoxView(parent.context).apply {
            // Full width and the height of its content, with 24 dp margins at the sides and 16 dp
            // above and below, each converted to pixels with dpToPx.
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { setMargins(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(16)) }
        })
    }

    inner class ViewHolder(private val view: InfoBoxView) : CellViewHolder<ShoppingListCell, ShoppingListPresenterContract>(view) {
        override fun bind(item: ShoppingListCell, presenter: ShoppingListPresenterContract, position: Int) {
            // A smart cast: any other cell throws ClassCastException here, so only INFO_BOX cells
            // may be routed to this binder.
            item as ShoppingListCell.InfoBoxCell
            view.bind(item.model)
        }
    }
}
