/*
 * Binds the category button bar of the offers list and lets it take part in saved-state handling.
 * After each bind the holder reports an id derived from the bound position. It saves the bar's
 * instance state under that id, and on restore either reapplies that state or scrolls back to the
 * origin.
 */
package app.offers.search.cell

import android.os.Parcelable
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.ScreenContract
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import app.ui.base.SavedStateful
import app.ui.offers.ButtonCollectionBar
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class OffersButtonCollectionBarBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, OffersCellType, CellItem<*>, Any>(OffersCellType.BUTTON_COLLECTION_BAR) {

    override fun createViewHolder(group: ViewGroup): ViewHolder {
        val buttonCollectionBar = ButtonCollectionBar(group.context)
        buttonCollectionBar.layoutParams = RecyclerView.LayoutParams(-1, -2)
        return ViewHolder(buttonCollectionBar)
    }

    inner class ViewHolder(val view: ButtonCollectionBar) : CellViewHolder<CellItem<*>, Any>(view), SavedStateful {

        /**
         * Stays at NO_ID (-1) until the first bind. NO_ID is a Long, hence the toInt.
         */
        private var lastId = RecyclerView.NO_ID.toInt()

        /**
         * Exposes the id computed at the last bind, so it reflects the position most recently
         * bound.
         */
        override val id: Int get() = lastId

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            cellItem as OffersCell.ButtonCollectionBar
            presenter as ScreenContract
            view.bindModel(cellItem.buttons)
            // Each emitted value from the bar is passed straight to categoryTapped as its
            // argument.
            disposables.add(view.buttonTapped.subscribe(presenter.actions::categoryTapped))
            // Position-based id under which the bar's scroll state is saved and restored
            lastId = "ButtonCollectionBarView:${position}".hashCode()
        }

        /**
         * Returns the bar view's own instance state.
         */
        override fun saveState() = view.onSaveInstanceState()

        /**
         * A null parcel means no state was saved for this id. The bar then scrolls to the origin,
         * so it does not keep a scroll offset left over from a previous binding.
         */
        override fun restoreState(parcelable: Parcelable?) {
            if (parcelable != null) {
                view.onRestoreInstanceState(parcelable)
            } else {
                view.scrollTo(0, 0)
            }
        }
    }
}
