/*
 * Builds and binds the info-box row of the offers search list. createViewHolder wraps a new
 * InfoBoxView in Flexbox layout params, and the inner holder copies each item's info model into
 * that view on bind.
 */
package app.offers.search.cell

import app.ui.text.dpToPx
import android.view.ViewGroup
import app.ui.atoms.InfoBoxView
import app.rebates.presenter.DetailsContainer
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.rebates.view.binder.OffersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager

class InfoBoxCellBinder : CellBinder<CellViewHolder<OffersSearchCellItem.InfoBox, DetailsContainer>, OffersSearchCellType, OffersSearchCellItem.InfoBox, DetailsContainer>(OffersSearchCellType.INFO_BOX) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<OffersSearchCellItem.InfoBox, DetailsContainer> {
        val view = InfoBoxView(parent.context).apply {
            // MATCH_PARENT width makes the box span the full list width, so it takes a flex line
            // of its own instead of sitting beside offer tiles.
            layoutParams = FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(
                    dpToPx(24),
                    dpToPx(16),
                    dpToPx(24),
                    dpToPx(16)
                )
            }
        }

        return InfoBoxViewHolder(view)
    }

    inner class InfoBoxViewHolder(val view: InfoBoxView) :
        CellViewHolder<OffersSearchCellItem.InfoBox, DetailsContainer>(view) {
        override fun bind(
            cellItem: OffersSearchCellItem.InfoBox,
            presenter: DetailsContainer,
            position: Int
        ) {
            // Binding only hands the model to the view; unlike the offer binder, this holder adds
            // no click subscriptions.
            view.bind(cellItem.info)
        }
    }
}
