/*
 * Creates full-width ListHeaderView cells, shows the header model of an OffersCell.ListHeader, and
 * forwards taps on the header's complementary item to the screen's actions.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.ScreenContract
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.ListHeaderView
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class ListHeaderBinder : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.LIST_HEADER) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view =
            ListHeaderView(parent.context).apply {
                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
            }

        return ListHeaderViewHolder(view)
    }

    private inner class ListHeaderViewHolder(
        private val view: ListHeaderView,
    ) : CellViewHolder<Any, Any>(view) {
        override fun bind(
            cellItem: Any,
            presenter: Any,
            position: Int,
        ) {
            val cell = cellItem as OffersCell.ListHeader
            // The presenter must be a ScreenContract or this cast throws.
            val screenContract = presenter as ScreenContract

            view.bind(cell.header)
            // Each tap emission calls categoryTapped on the presenter's actions. The subscription
            // goes into the holder's disposables, and every bind adds a new one.
            view.complementaryItemTapped
                .subscribe(screenContract.actions::categoryTapped)
                .let(disposables::add)
        }
    }
}
