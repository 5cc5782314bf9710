/*
 * Creates and binds the list-separator cell of the retailer search list for the LIST_SEPARATOR
 * type. The holder renders the separator item's model and subscribes to no view events.
 */
package app.redeem.retailers.cell

import android.view.ViewGroup
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.permission.disabled.SystemLocationDisabledView
import app.ui.atoms.ListSeparatorView
import com.obletix.ciapp.redeem.view.binder.RetailersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager

class SeparatorCellBinder : CellBinder<CellViewHolder<Any, Any>, RetailersSearchCellType, Any, Any>(RetailersSearchCellType.LIST_SEPARATOR) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val listSeparator = ListSeparatorView(parent.context)
        // Wrap-content flexbox params with no flex basis set, unlike the retailer tiles, which
        // take a percentage from resources.
        listSeparator.layoutParams = FlexboxLayoutManager.LayoutParams(
            FlexboxLayoutManager.LayoutParams.WRAP_CONTENT,
            FlexboxLayoutManager.LayoutParams.WRAP_CONTENT
        )
        return SeparatorViewHolder(listSeparator)
    }

    inner class SeparatorViewHolder(private val view: ListSeparatorView) : CellViewHolder<Any, Any>(view) {
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            (cellItem as SearchCellItem.ListSeparator).let {
                (presenter as SystemLocationDisabledView).let {
                    view.bind(cellItem.model)
                }
            }
        }
    }

}
