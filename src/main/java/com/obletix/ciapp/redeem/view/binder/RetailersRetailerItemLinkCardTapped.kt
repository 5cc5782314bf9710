/*
 * Wraps the retailers view's link-card action as a (String) -> Unit callback that takes a retailer
 * id.
 */
package com.obletix.ciapp.redeem.view.binder

import app.permission.disabled.RetailersView

internal class RetailersRetailerItemLinkCardTapped(private val retailers: RetailersView) : (String) -> Unit {
    override fun invoke(retailerId: String) {
        retailers.linkCardTapped(retailerId)
    }

}
