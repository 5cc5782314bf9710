/*
 * Creates full-width SearchBarView cells and binds each one to the search bar model of an
 * OffersCell.SearchBar item.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.text.dpToPx
import com.obletix.ciapp.rebates.view.binder.OffersCellType
import com.obletix.ciapp.ui.atoms.SearchBarView

class SearchBarBinder : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.SEARCH_BAR) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view =
            SearchBarView(parent.context).apply {
                // dpToPx(16) is computed once per view and used for both side margins.
                val layoutMargin = dpToPx(16)

                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        // Start and end margins follow the layout direction, so they swap sides in
                        // right-to-left layouts. No top or bottom margin is set.
                        setMarginStart(layoutMargin)
                        setMarginEnd(layoutMargin)
                    }
            }

        return SearchBarViewHolder(view)
    }

    private inner class SearchBarViewHolder(
        private val view: SearchBarView,
    ) : CellViewHolder<Any, Any>(view) {
        override fun bind(
            cellItem: Any,
            presenter: Any,
            position: Int,
        ) {
            // Throws ClassCastException if given any other cell. The presenter and position are
            // not used.
            val cell = cellItem as OffersCell.SearchBar

            view.bind(cell.searchBar)
        }
    }
}
