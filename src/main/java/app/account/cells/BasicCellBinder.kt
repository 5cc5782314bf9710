/*
 * Supplies the BASIC_CELL row of the shopping history detail list. It builds a full-width
 * BasicCellView, and on bind it unwraps the UI model from the BasicCell item into that view. The
 * presenter passed to bind must be a DialogBundle, but only the item's model reaches the view.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.DialogBundle
import app.ui.atoms.BasicCellView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType

/**
 * The cell type handed to CellBinder is BASIC_CELL, so items routed here must be
 * ShoppingHistoryDetailItem.BasicCell, or the cast in bind throws ClassCastException.
 */
class BasicCellBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryDetailCellType, Any, Any>(ShoppingHistoryDetailCellType.BASIC_CELL) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = BasicCellView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return BasicCellViewHolder(view)
    }

    inner class BasicCellViewHolder(private val view: BasicCellView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            val model = (cellItem as ShoppingHistoryDetailItem.BasicCell).model
            val p = presenter as DialogBundle
            
            view.bind(model)
        }
    }
}
