/*
 * Builds and binds the list-button row of the offers search list. createViewHolder makes a
 * ListButtonView laid out for Flexbox, and the inner holder passes each item's model to the view
 * on bind.
 */
package app.offers.search.cell

import app.ui.text.dpToPx
import android.view.ViewGroup
import app.ui.atoms.ListButtonView
import app.rebates.presenter.DetailsContainer
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.rebates.view.binder.OffersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager

class ListButtonCellBinder : CellBinder<CellViewHolder<OffersSearchCellItem.ListButton, DetailsContainer>, OffersSearchCellType, OffersSearchCellItem.ListButton, DetailsContainer>(OffersSearchCellType.LIST_BUTTON) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<OffersSearchCellItem.ListButton, DetailsContainer> {
        val view = ListButtonView(parent.context).apply {
            layoutParams = FlexboxLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // Only the top and bottom margins are 16dp, so unlike the info box, the button
                // reaches both side edges of the list while keeping space above and below.
                setMargins(0, dpToPx(16), 0, dpToPx(16))
            }
        }

        return ListButtonViewHolder(view)
    }

    inner class ListButtonViewHolder(val view: ListButtonView) :
        CellViewHolder<OffersSearchCellItem.ListButton, DetailsContainer>(view) {
        override fun bind(
            cellItem: OffersSearchCellItem.ListButton,
            presenter: DetailsContainer,
            position: Int
        ) {
            // This holder subscribes to no click stream, so taps are not routed to the presenter
            // from here.
            view.bind(cellItem.model)
        }
    }
}
