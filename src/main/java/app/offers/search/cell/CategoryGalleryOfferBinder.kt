package app.offers.search.cell

import android.view.ViewGroup
import app.rebates.presenter.OfferDetailsContainer
import app.ui.base.CellBinder
import app.ui.base.CellItem
import app.ui.base.CellViewHolder
import app.ui.components.OfferGridContentView
import com.obletix.ciapp.R
import com.obletix.ciapp.rebates.view.binder.CategoryGalleryCellType
import com.google.android.flexbox.FlexboxLayoutManager

internal class CategoryGalleryOfferBinder : CellBinder<CellViewHolder<CellItem<*>, Any>, CategoryGalleryCellType, CellItem<*>, Any>(CategoryGalleryCellType.OFFER) {

    override fun createViewHolder(group: ViewGroup): ViewHolder {
        val itemView = OfferGridContentView(group.context)
        val layoutParams = FlexboxLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        layoutParams.h = r.a.b.b.b.a(itemView.context.resources, R.dimen.rebates_category_gallery_offer_item_width)
        itemView.layoutParams = layoutParams
        return ViewHolder(itemView)
    }

    inner class ViewHolder(val view: OfferGridContentView) : CellViewHolder<CellItem<*>, Any>(view) {

        override fun bind(cellItem: CellItem<*>, presenter: Any, position: Int) {
            cellItem as CategoryGalleryCell.Offer
            presenter as OfferDetailsContainer

            view.bind(cellItem.offer)
            view.activateOfferTapped.a(presenter.actions::activateOfferTapped)
            view.offerDetailsTapped.a(presenter.actions::offerDetailsTapped)
            f.n.d.q.n.a(view).a(ActivateOfferConsumer(presenter, cellItem))
        }
    }
}
