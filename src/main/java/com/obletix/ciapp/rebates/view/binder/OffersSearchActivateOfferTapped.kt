/*
 * Wraps DetailsActions as a String callback that passes each offer id to activateOfferTapped.
 */
package com.obletix.ciapp.rebates.view.binder

import app.rebates.presenter.DetailsActions

class OffersSearchActivateOfferTapped(
    private val receiver: DetailsActions
) : (String) -> Unit {
    override fun invoke(offerId: String) {
        receiver.activateOfferTapped(offerId)
    }
}
