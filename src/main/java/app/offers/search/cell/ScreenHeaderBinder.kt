/*
 * Contains two header binders for different lists. ScreenHeaderBinder fills the offer-details
 * header from OfferDetailsCell.Header with a 32dp top gap. ScreenHeaderBinder2 renders the
 * offers-screen header and routes its four taps to ScreenContract actions. The second binder is
 * typed on Any items instead of CellItem, so its casts are the only check of the cell and
 * presenter types.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.CouponsContainer
import app.rebates.presenter.ScreenContract
import app.ui.offers.ScreenHeaderView
import app.ui.atoms.OfferDetailsHeaderView
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx
import com.obletix.ciapp.rebates.view.binder.OfferDetailsCellType
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class ScreenHeaderBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, OfferDetailsCellType, CellItem<*>, Any>(OfferDetailsCellType.SCREEN_HEADER) {

    override fun createViewHolder(group: ViewGroup): ScreenHeaderViewHolder {
        val itemView = OfferDetailsHeaderView(group.context)
        val margin = dpToPx(32)
        itemView.layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
            setMargins(0, margin, 0, 0)
        }
        return ScreenHeaderViewHolder(itemView)
    }

    inner class ScreenHeaderViewHolder(val view: OfferDetailsHeaderView) : CellViewHolder<CellItem<*>, Any>(view) {

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            cellItem as OfferDetailsCell.Header
            // A cell other than OfferDetailsCell.Header, or a presenter that is not a
            // CouponsContainer, throws ClassCastException.
            presenter as CouponsContainer
            view.bind(cellItem.screenHeader)
        }
    }
}

/**
 * Binds the OffersCellType.SCREEN_HEADER cell as a full-width header with no margin. Its holder
 * type is private, so callers only see CellViewHolder<Any, Any>.
 */
class ScreenHeaderBinder2 : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.SCREEN_HEADER) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view =
            ScreenHeaderView(parent.context).apply {
                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
            }

        return ScreenHeaderViewHolder(view)
    }

    private inner class ScreenHeaderViewHolder(
        private val view: ScreenHeaderView,
    ) : CellViewHolder<Any, Any>(view) {
        override fun bind(
            cellItem: Any,
            presenter: Any,
            position: Int,
        ) {
            // An item that is not OffersCell.ScreenHeader, or a presenter that is not a
            // ScreenContract, throws ClassCastException here.
            val cell = cellItem as OffersCell.ScreenHeader
            val screenContract = presenter as ScreenContract

            view.render(cell.screenHeader)
            disposables.add(view.joinTapped.subscribe { screenContract.actions.signInTapped() })
            // The profile and savings taps both trigger showMapTapped, join triggers sign-in, and
            // help toggles the tutorial.
            disposables.add(view.profileTapped.subscribe { screenContract.actions.showMapTapped() })
            disposables.add(view.savingsTapped.subscribe { screenContract.actions.showMapTapped() })
            disposables.add(view.helpTapped.subscribe { screenContract.actions.toggleTutorialTapped() })
        }
    }
}
