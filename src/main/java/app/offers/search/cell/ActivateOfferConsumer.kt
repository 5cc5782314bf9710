package app.offers.search.cell

import app.rebates.presenter.OfferDetailsContainer
import y.b.j0.d.g

class ActivateOfferConsumer<T>(
    private val presenter: OfferDetailsContainer,
    private val offer: CategoryGalleryCell.Offer
) : g<T> {
    override fun accept(t: T) {
        presenter.actions.accept(offer.offer.id)
    }
}
