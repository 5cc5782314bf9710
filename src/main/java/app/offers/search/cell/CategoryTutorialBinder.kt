/*
 * Builds the full-width tutorial card of the offers list and binds its model. Its "got it" and
 * "learn more" taps map to the presenter's hide-tutorial and learn-more actions.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.ScreenContract
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import app.ui.components.TutorialView
import app.ui.text.dpToPx
import com.obletix.ciapp.rebates.view.binder.OffersCellType

class CategoryTutorialBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, OffersCellType, CellItem<*>, Any>(OffersCellType.TUTORIAL) {

    override fun createViewHolder(group: ViewGroup): TutorialViewHolder {
        val itemView = TutorialView(group.context)
        val margin = dpToPx(16)
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and the 16dp bottom margin separates the
        // card from the next cell.
        itemView.layoutParams = RecyclerView.LayoutParams(-1, -2).apply {
            setMargins(0, 0, 0, margin)
        }
        return TutorialViewHolder(itemView)
    }

    inner class TutorialViewHolder(val view: TutorialView) : CellViewHolder<CellItem<*>, Any>(view) {

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            // A cell other than OffersCell.Tutorial, or a presenter that is not a ScreenContract,
            // throws ClassCastException here.
            cellItem as OffersCell.Tutorial
            presenter as ScreenContract
            view.bindModel(cellItem.tutorial)
            // Tap values are dropped; only the event triggers the action.
            disposables.add(view.gotItTapped.subscribe { presenter.actions.hideTutorialTapped() })
            disposables.add(view.learnMoreTapped.subscribe { presenter.actions.learnMoreTapped() })
        }
    }
}
