/*
 * Provides the LIST_FOOTER cell of the profile list: a ListFooterView sized to the full row width
 * and its content height, bound from the ListFooterModel's model.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ListFooterView
import com.obletix.ciapp.account.presenter.ProfilePresenterContract
import com.obletix.ciapp.account.view.binder.ProfileCellType

class ListFooterBinder: CellBinder<CellViewHolder<Any, Any>, ProfileCellType, Any, Any>(ProfileCellType.LIST_FOOTER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = ListFooterView(ctx)
        // A MATCH_PARENT width with a WRAP_CONTENT height lets the footer span the list while
        // growing only as tall as its content.
        view.layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
        return ListFooterViewHolder(view)
    }

    inner class ListFooterViewHolder(val view: ListFooterView) : CellViewHolder<Any, Any>(view) {
        override fun bind(item: Any, presenter: Any, position: Int) {

            // Casting also smart-casts item, which is what makes item.model reachable below.
            item as ProfileCellModel.ListFooterModel
            presenter as ProfilePresenterContract

            view.bind(item.model)
        }
    }
}
