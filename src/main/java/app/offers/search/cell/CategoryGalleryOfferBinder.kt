/*
 * Creates and binds the offer tiles of the category gallery. Each tile is an offer grid view sized
 * as a fraction of a flexbox row. Binding casts the cell and presenter, renders the offer, and
 * forwards the tile's activate, details and whole-tile taps to the presenter's actions. Each
 * subscription is added to the holder's disposables.
 */
package app.offers.search.cell

import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.rebates.presenter.OfferDetailsContainer
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import app.ui.components.OfferGridContentView
import com.obletix.ciapp.R
import com.obletix.ciapp.rebates.view.binder.CategoryGalleryCellType
import com.google.android.flexbox.FlexboxLayoutManager
import com.jakewharton.rxbinding4.view.clicks

internal class CategoryGalleryOfferBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, CategoryGalleryCellType, CellItem<*>, Any>(CategoryGalleryCellType.OFFER) {

    override fun createViewHolder(group: ViewGroup): ViewHolder {
        val itemView = OfferGridContentView(group.context)
        val layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        // The flex basis comes from a float resource, so the tile width can vary per
        // configuration; a flexbox layout manager reads it from these params.
        layoutParams.flexBasisPercent = ResourcesCompat.getFloat(itemView.context.resources, R.dimen.rebates_category_gallery_offer_item_width)
        itemView.layoutParams = layoutParams
        return ViewHolder(itemView)
    }

    inner class ViewHolder(val view: OfferGridContentView) : CellViewHolder<CellItem<*>, Any>(view) {

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            // Unchecked casts: a cell other than CategoryGalleryCell.Offer, or a presenter that is
            // not an OfferDetailsContainer, throws ClassCastException.
            cellItem as CategoryGalleryCell.Offer
            presenter as OfferDetailsContainer

            view.bind(cellItem.offer)
            disposables.add(view.activateOfferTapped.subscribe(presenter.getActions()::activateOfferTapped))
            disposables.add(view.offerDetailsTapped.subscribe(presenter.getActions()::offerDetailsTapped))
            // A click anywhere on the tile goes through ActivateOfferConsumer, which requests
            // offer details for this cell's offer id.
            disposables.add(view.clicks().subscribe(ActivateOfferConsumer(presenter, cellItem)))
        }
    }
}
