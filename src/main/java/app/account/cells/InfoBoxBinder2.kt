/*
 * Supplies the info-box cell of the shopping history list under ShoppingHistoryCellType.INFO_BOX.
 * createViewHolder builds an inset InfoBoxView, and bind casts the item to InfoBoxItem and the
 * bundle to TransactionBundle, then binds the item's model.
 */
package app.account.cells

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.account.presenter.contracts.TransactionBundle
import app.ui.atoms.InfoBoxView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.toPx
import com.obletix.ciapp.account.view.binder.ShoppingHistoryCellType

class InfoBoxBinder2 : CellBinder<CellViewHolder<Any, Any>, ShoppingHistoryCellType, Any, Any>(ShoppingHistoryCellType.INFO_BOX) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val ctx = parent.context
        val view = InfoBoxView(ctx).apply {
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT).apply {
                // The 24 horizontal and 16 vertical units go through toPx first because setMargins
                // takes pixel values; the box stays full width less these insets.
                setMargins(24.toPx(), 16.toPx(), 24.toPx(), 16.toPx())
            }
        }

        return InfoBoxHolder(view)
    }

    inner class InfoBoxHolder(
        val view: InfoBoxView,
    ) : CellViewHolder<Any, Any>(view) {

        override fun bind(itemData: Any, dialogBundle: Any, position: Int) {
            // Casts throw ClassCastException on a mismatched item or a bundle that is not a
            // TransactionBundle.
            val cellItem = itemData as ShoppingHistoryItem.InfoBoxItem
            val dialog = dialogBundle as TransactionBundle
            view.bind(cellItem.model)
        }
    }
}
