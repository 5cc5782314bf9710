package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.ScreenContract
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.offers.ScreenHeaderView
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class ScreenHeaderBinder : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.SCREEN_HEADER) {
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
            val cell = cellItem as OffersCell.ScreenHeader
            val screenContract = presenter as ScreenContract

            view.render(cell.screenHeader)
            view.joinTapped.a(
                ViewActionDispatcher(
                    eventId = 0,
                    screenContract = screenContract,
                ),
            )
            view.profileTapped.a(
                ViewActionDispatcher(
                    eventId = 1,
                    screenContract = screenContract,
                ),
            )
            view.savingsTapped.a(
                ViewActionDispatcher(
                    eventId = 2,
                    screenContract = screenContract,
                ),
            )
            view.helpTapped.a(
                ViewActionDispatcher(
                    eventId = 3,
                    screenContract = screenContract,
                ),
            )
        }
    }
}
