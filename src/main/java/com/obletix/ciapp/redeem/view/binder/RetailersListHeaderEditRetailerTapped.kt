package com.obletix.ciapp.redeem.view.binder

import app.permission.disabled.RetailersView

/**
 * Row callback that forwards the tapped retailer id as an edit action.
 */
internal class RetailersListHeaderEditRetailerTapped(private val retailers: RetailersView) : (String) -> Unit {
    override fun invoke(retailerId: String) {
        retailers.editTapped(retailerId)
    }
}
