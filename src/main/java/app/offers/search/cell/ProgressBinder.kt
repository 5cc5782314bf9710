/*
 * Binds the offer-details progress row. It creates a full-width progress bar view with a 16dp top
 * gap and renders the cell's progress model.
 */
package app.offers.search.cell

import app.ui.text.dpToPx
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.CouponsContainer
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import com.obletix.ciapp.rebates.view.binder.OfferDetailsCellType
import com.obletix.ciapp.ui.atoms.ProgressBarView

class ProgressBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, OfferDetailsCellType, CellItem<*>, Any>(OfferDetailsCellType.PROGRESS) {

    override fun createViewHolder(group: ViewGroup): ProgressViewHolder {
        val itemView = ProgressBarView(group.context)
        val margin = dpToPx(16)
        itemView.layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
            setMargins(0, margin, 0, 0)
        }
        return ProgressViewHolder(itemView)
    }

    inner class ProgressViewHolder(val view: ProgressBarView) : CellViewHolder<CellItem<*>, Any>(view) {

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            cellItem as OfferDetailsCell.Progress
            // The presenter is only cast, never used; any presenter other than CouponsContainer
            // throws ClassCastException.
            presenter as CouponsContainer
            view.bindModel(cellItem.progressBar)
        }
    }
}
