package app.permission.disabled

import app.ui.contracts.BaseViewContract

/**
 * Link screen actions. Success and failure are separate calls: showLinked and showLinkError.
 */
interface LinkRetailerView : BaseViewContract {
    fun showRetailer(retailerId: String)

    fun onBackPressed()

    fun dismiss()

    fun showLinked()

    fun showLinkError()
}
