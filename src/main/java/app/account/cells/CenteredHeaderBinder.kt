/*
 * Turns CENTERED_HEADER rows of the shopping history detail list into CenteredHeaderView cells,
 * each as wide as the parent and as tall as its own content.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.DialogBundle
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.CenteredHeaderView
import com.obletix.ciapp.account.view.binder.ShoppingHistoryDetailCellType

class CenteredHeaderBinder : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryDetailCellType, Any, Any>(ShoppingHistoryDetailCellType.CENTERED_HEADER) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view = CenteredHeaderView(parent.context).apply {
            // RecyclerView.LayoutParams are set because the view is created outside any layout and
            // is added straight to the RecyclerView.
            layoutParams = RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        return CenteredHeaderViewHolder(view)
    }

    inner class CenteredHeaderViewHolder(private val view: CenteredHeaderView) : CellViewHolder<Any, Any>(view) {
        @Suppress("UNCHECKED_CAST")
        override fun bind(cellItem: Any, presenter: Any, position: Int) {
            // Throws ClassCastException if an item of another type is routed here, and the next
            // cast throws the same way if the presenter is not a DialogBundle.
            val model = (cellItem as ShoppingHistoryDetailItem.CenteredHeader).model
            val p = presenter as DialogBundle
            
            view.bind(model)
        }
    }
}
