/*
 * Same adapter as BindTo2: each string given to invoke goes unchanged to offerDetailsTapped on the
 * held SearchActions receiver.
 */
package com.obletix.ciapp.ui.organisms

import app.rebates.presenter.SearchActions

// Bound reference to SearchActions.offerDetailsTapped.
class OfferHorizontalOfferBinderViewHolderBindTo4(private val receiver: SearchActions) : (String) -> Unit {
    override fun invoke(it: String) { receiver.offerDetailsTapped(it) }
}
