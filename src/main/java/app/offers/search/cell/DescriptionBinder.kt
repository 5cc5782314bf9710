/*
 * Binds the offer-details description row. It creates a full-width description view with a 16dp
 * top gap and fills it from the cell's description model.
 */
package app.offers.search.cell

import app.ui.text.dpToPx
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.CouponsContainer
import app.ui.atoms.OfferDescriptionView
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import com.obletix.ciapp.rebates.view.binder.OfferDetailsCellType

class DescriptionBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, OfferDetailsCellType, CellItem<*>, Any>(OfferDetailsCellType.DESCRIPTION) {

    override fun createViewHolder(group: ViewGroup): DescriptionViewHolder {
        val itemView = OfferDescriptionView(group.context)
        val margin = dpToPx(16)
        itemView.layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
            setMargins(0, margin, 0, 0)
        }
        return DescriptionViewHolder(itemView)
    }

    inner class DescriptionViewHolder(val view: OfferDescriptionView) : CellViewHolder<CellItem<*>, Any>(view) {

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            cellItem as OfferDetailsCell.Description
            // Nothing is read from the presenter, yet a presenter other than CouponsContainer
            // still throws ClassCastException at this cast.
            presenter as CouponsContainer
            view.bind(cellItem.description)
        }
    }
}
