/*
 * Renders LIST_HEADER rows of the shopping history detail list with a ProfileListHeaderView, the
 * same view that ProfileHeaderBinder uses for the profile list.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.DialogBundle
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ProfileListHeaderView
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType

class ListHeaderBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryDetailCellType, Any, Any>(ShoppingHistoryDetailCellType.LIST_HEADER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = ProfileListHeaderView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return ListHeaderViewHolder(view)
    }

    /**
     * This is an inner class, so each holder keeps a reference to the binder that created it.
     */
    inner class ListHeaderViewHolder(private val view: ProfileListHeaderView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            // The header item wraps a ProfileListHeaderUIModel in its model field, and only that
            // wrapped model is passed to the view. The presenter cast requires a DialogBundle.
            val model = (cellItem as ShoppingHistoryDetailItem.ListHeader).model
            val p = presenter as DialogBundle
            
            view.bind(model)
        }
    }
}
