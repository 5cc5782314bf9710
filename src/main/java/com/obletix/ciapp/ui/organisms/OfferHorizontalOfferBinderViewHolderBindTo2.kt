/*
 * Lets code that expects a (String) -> Unit callback pass each string it gets, unchanged, to
 * offerDetailsTapped on the held SearchActions.
 */
package com.obletix.ciapp.ui.organisms

import app.rebates.presenter.SearchActions

// Bound reference to SearchActions.offerDetailsTapped.
class OfferHorizontalOfferBinderViewHolderBindTo2(private val receiver: SearchActions) : (String) -> Unit {
    override fun invoke(it: String) { receiver.offerDetailsTapped(it) }
}
