/*
 * Wraps the retailers view's submit-receipt action as a (String) -> Unit callback that takes a
 * retailer id.
 */
package com.obletix.ciapp.redeem.view.binder

import app.permission.disabled.RetailersView

internal class RetailersRetailerItemSubmitReceiptTapped(private val retailers: RetailersView) : (String) -> Unit {
    override fun invoke(retailerId: String) {
        retailers.submitReceiptTapped(retailerId)
    }
}
