/*
 * Adapts an OfferDetailsActions into a String callback, forwarding each offer id to
 * offerDetailsTapped.
 */
package com.obletix.ciapp.rebates.view.binder

import app.rebates.presenter.OfferDetailsActions

class CategoryGalleryOfferDetailsTapped(
    private val receiver: OfferDetailsActions
) : (String) -> Unit {

    override fun invoke(offerId: String) {
        receiver.offerDetailsTapped(offerId)
    }
}
