/*
 * Ignores whatever value it receives and asks the presenter's actions to open details for the
 * wrapped offer's id.
 */
package app.offers.search.cell

import app.rebates.presenter.OfferDetailsContainer
import io.reactivex.rxjava3.functions.Consumer

class ActivateOfferConsumer<T : Any>(
    private val presenter: OfferDetailsContainer,
    private val offer: CategoryGalleryCell.Offer
) : Consumer<T> {
    override fun accept(t: T) {
        presenter.getActions().offerDetailsTapped(offer.offer.id)
    }
}
