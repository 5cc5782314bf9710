package app.offers.search.cell

import app.rebates.presenter.DetailsContainer
import io.reactivex.rxjava3.functions.Consumer

// Handles a click on the whole offer cell.
class OfferClickConsumer(
    val presenter: DetailsContainer,
    val item: OffersSearchCellItem.Offer
) : Consumer<Unit> {
    /**
     * The emitted Unit carries nothing; the offer id comes from the item captured at bind time.
     */
    override fun accept(t: Unit) {
        presenter.presenterActions.offerDetailsTapped(item.offer.id)
    }
}
