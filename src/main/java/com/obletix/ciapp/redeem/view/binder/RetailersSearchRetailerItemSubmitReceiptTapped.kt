/*
 * Wraps the submit-receipt action of SystemLocationDisabledActions as a (String) -> Unit callback
 * and passes the retailer id through unchanged.
 */
package com.obletix.ciapp.redeem.view.binder

import app.permission.disabled.SystemLocationDisabledActions

internal class RetailersSearchRetailerItemSubmitReceiptTapped(private val actions: SystemLocationDisabledActions) : (String) -> Unit {
	override fun invoke(retailerId: String) {
		actions.submitReceiptTapped(retailerId)
	}
}
