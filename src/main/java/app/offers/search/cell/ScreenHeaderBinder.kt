package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.CouponsContainer
import app.ui.atoms.OfferDetailsHeaderView
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import app.ui.text.ViewUtils
import com.obletix.ciapp.rebates.view.binder.OfferDetailsCellType

class ScreenHeaderBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, OfferDetailsCellType, CellItem<*>, Any>(OfferDetailsCellType.SCREEN_HEADER) {

    override fun createViewHolder(group: ViewGroup): ScreenHeaderViewHolder {
        val itemView = OfferDetailsHeaderView(group.context)
        val dpToPx = ViewUtils.dpToPx(32)
        itemView.layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
            setMargins(0, dpToPx, 0, 0)
        }
        return ScreenHeaderViewHolder(itemView)
    }

    inner class ScreenHeaderViewHolder(val view: OfferDetailsHeaderView) : CellViewHolder<CellItem<*>, Any>(view) {

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            cellItem as OfferDetailsCell.Header
            presenter as CouponsContainer
            view.bind(cellItem.screenHeader)
        }
    }
}
