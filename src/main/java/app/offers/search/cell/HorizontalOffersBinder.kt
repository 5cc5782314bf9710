/*
 * Builds the horizontal offer carousel rows of the offers list and keeps each row's scroll
 * position. createViewHolder makes an OfferCarousel. bind casts the cell to HorizontalOffers,
 * feeds its offers and the ScreenContract presenter into the carousel, and hands it the binder's
 * shared view pool. The holder is a SavedStateItem keyed by the hash of the category id, and it
 * saves and restores the carousel's LinearLayoutManager state.
 */
package app.offers.search.cell

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.ScreenContract
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.base.SavedStateItem
import app.ui.offers.OfferCarousel
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class HorizontalOffersBinder : CellBinder<CellViewHolder<Any, Any>, OffersCellType, Any, Any>(OffersCellType.HORIZONTAL_OFFERS) {
    /**
     * There is one pool per binder instance, and every carousel this binder binds shares it, so
     * inner item views can be reused across rows.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<Any, Any> {
        val view =
            OfferCarousel(parent.context).apply {
                layoutParams =
                    RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
            }

        return HorizontalOffersViewHolder(view)
    }

    private inner class HorizontalOffersViewHolder(
        private val view: OfferCarousel,
    ) : CellViewHolder<Any, Any>(view),
        SavedStateItem {
        /**
         * Stays -1 until the first bind.
         */
        private var cellId: Int = -1
        /**
         * The cast throws ClassCastException if the carousel's layout manager is not a
         * LinearLayoutManager.
         */
        private val layoutManager: LinearLayoutManager = view.layoutManager as LinearLayoutManager

        override fun bind(
            cellItem: Any,
            presenter: Any,
            position: Int,
        ) {
            val cell = cellItem as OffersCell.HorizontalOffers
            val screenContract = presenter as ScreenContract

            view.bindItems(
                model = cell.offerList,
                presenter = screenContract,
            )
            view.setRecycledViewPool(viewPool)

            cellId = cell.categoryId.hashCode()
        }

        override val id: Int
            get() = cellId

        override fun saveState(): Parcelable? = layoutManager.onSaveInstanceState()

        override fun restoreState(savedState: Parcelable?) {
            // With no saved state the row scrolls back to the start, so a reused holder does not
            // keep the previous category's scroll offset.
            savedState?.let {
                layoutManager.onRestoreInstanceState(it)
            } ?: layoutManager.scrollToPosition(0)
        }
    }
}
