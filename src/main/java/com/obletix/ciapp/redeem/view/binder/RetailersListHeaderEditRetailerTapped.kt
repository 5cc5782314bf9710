package com.obletix.ciapp.redeem.view.binder

import app.permission.disabled.RetailersView

/**
 * Header callback that forwards the tapped section id as an edit action.
 */
internal class RetailersListHeaderEditRetailerTapped(private val retailers: RetailersView) : (String) -> Unit {
    override fun invoke(sectionId: String) {
        retailers.editTapped(sectionId)
    }
}
