/*
 * Lets code that expects a (String) -> Unit callback pass each string it gets, unchanged, to
 * activateOfferTapped on the held SearchActions.
 */
package com.obletix.ciapp.ui.organisms

import app.rebates.presenter.SearchActions

// Bound reference to SearchActions.activateOfferTapped.
class OfferHorizontalOfferBinderViewHolderBindTo1(private val receiver: SearchActions) : (String) -> Unit {
    override fun invoke(it: String) { receiver.activateOfferTapped(it) }
}
