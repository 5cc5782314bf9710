/*
 * Creates and binds the offer tiles of the offers search list. createViewHolder wraps an
 * OfferGridContentView whose flex basis comes from a float resource, so several tiles can share a
 * row. bind shows the offer model and routes three streams to the presenter's actions: activate
 * taps, details taps and clicks anywhere on the tile. Each subscription is added to the holder's
 * disposables.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.ui.components.OfferGridContentView
import app.rebates.presenter.DetailsContainer
import app.ui.base.CellBinder
import app.ui.base.CellViewHolder
import com.obletix.ciapp.R
import com.obletix.ciapp.rebates.view.binder.OffersSearchCellType
import com.google.android.flexbox.FlexboxLayoutManager
import com.jakewharton.rxbinding4.view.clicks

class OffersSearchOfferItemBinder : CellBinder<CellViewHolder<OffersSearchCellItem.Offer, DetailsContainer>, OffersSearchCellType, OffersSearchCellItem.Offer, DetailsContainer>(OffersSearchCellType.OFFER) {
    override fun createViewHolder(parent: ViewGroup): CellViewHolder<OffersSearchCellItem.Offer, DetailsContainer> {
        return ViewHolder(OfferGridContentView(parent.context).apply {
            layoutParams = FlexboxLayoutManager.LayoutParams(
                FlexboxLayoutManager.LayoutParams.WRAP_CONTENT,
                FlexboxLayoutManager.LayoutParams.WRAP_CONTENT
            ).apply {
                // flexBasisPercent is a fraction of the parent width. A resource value of 0.5
                // would give two tiles per row, and reading it from resources lets the width vary
                // by configuration.
                flexBasisPercent = ResourcesCompat.getFloat(context.resources, R.dimen.rebates_category_gallery_offer_item_width)
            }
        })
    }

    inner class ViewHolder(val view: OfferGridContentView) :
        CellViewHolder<OffersSearchCellItem.Offer, DetailsContainer>(view) {
        override fun bind(
            cellItem: OffersSearchCellItem.Offer,
            presenter: DetailsContainer,
            position: Int
        ) {
            view.bind(cellItem.offer)
            // FunctionConsumer lets the presenter method references act as Rx consumers and drops
            // whatever those methods return.
            disposables.add(view.activateOfferTapped.subscribe(
                FunctionConsumer(presenter.presenterActions::activateOfferTapped)
            ))
            disposables.add(view.offerDetailsTapped.subscribe(
                FunctionConsumer(presenter.presenterActions::offerDetailsTapped)
            ))

            // A click anywhere on the tile reports this item's offer id through
            // OfferClickConsumer, apart from the view's own details stream.
            disposables.add(view.clicks().subscribe(OfferClickConsumer(presenter, cellItem)))
        }
    }
}
