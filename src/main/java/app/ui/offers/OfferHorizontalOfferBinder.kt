package app.ui.offers

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.rebates.presenter.ScreenContract
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import app.ui.components.OfferGridContentView
import app.ui.text.dpToPx
import kotlin.math.roundToInt
import com.obletix.ciapp.ui.organisms.OfferHorizontalCellType
import com.jakewharton.rxbinding4.view.clicks

/**
 * View binder for the horizontal scrolling carousel offers.
 */
class OfferHorizontalOfferBinder : CellBinder<CellViewHolder<OfferHorizontalCell.Offer, ScreenContract>, OfferHorizontalCellType, OfferHorizontalCell.Offer, ScreenContract>(OfferHorizontalCellType.OFFER) {

    override fun createViewHolder(parent: ViewGroup): CellViewHolder<OfferHorizontalCell.Offer, ScreenContract> {
        val binding = OfferGridContentView(parent.context)

        // Fixed height of 186dp plus 148sp, so the cell grows with the user's font scale. Width
        // wraps the content; 4dp each side keep neighbours 8dp apart, as the category buttons above.
        val height = 186.dpToPx() + (148f * parent.resources.displayMetrics.scaledDensity).roundToInt()
        binding.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
            height).apply { marginStart = 4.dpToPx(); marginEnd = 4.dpToPx() }

        return ViewHolder(binding)
    }

    inner class ViewHolder(view: OfferGridContentView) :
        CellViewHolder<OfferHorizontalCell.Offer, ScreenContract>(view) {

        val view: OfferGridContentView = view

        override fun bind(
            cell: OfferHorizontalCell.Offer,
            presenter: ScreenContract,
            position: Int,
        ) {

            // Content is bound before the tap streams are wired to the presenter.
            this.view.bind(cell.offer)

            disposables.add(view.activateOfferTapped.subscribe(presenter.actions::activateOfferTapped))
            disposables.add(view.offerDetailsTapped.subscribe(presenter.actions::offerDetailsTapped))
            // A click on the whole cell reports the offer id through OfferTapMapper. The inner
            // buttons use their own streams above.
            disposables.add(view.clicks().map(OfferTapMapper(cell)).subscribe(presenter.actions::offerDetailsTapped))
        }
    }
}
