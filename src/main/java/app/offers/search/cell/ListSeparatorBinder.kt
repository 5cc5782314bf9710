/*
 * Creates ListSeparatorView cells and binds each one to the model of an OffersCell.ListSeparator
 * item.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.atoms.ListSeparatorView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class ListSeparatorBinder : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.LIST_SEPARATOR) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view =
            ListSeparatorView(parent.context).apply {
                // Unlike the other cells here, the width is WRAP_CONTENT, so the separator only
                // takes the width it measures to.
                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
            }

        return ListSeparatorViewHolder(view)
    }

    private inner class ListSeparatorViewHolder(
        private val view: ListSeparatorView,
    ) : CellViewHolder<Any, Any>(view) {
        override fun bind(
            cellItem: Any,
            presenter: Any,
            position: Int,
        ) {
            // Only the model is used here; separatorId only affects the item's id.
            val cell = cellItem as OffersCell.ListSeparator
            view.bind(cell.model)
        }
    }
}
