package app.permission.disabled

import android.app.Activity
import app.ui.contracts.ViewOwner

/**
 * Operations the presenter drives on the retailers screen.
 */
interface RetailersView : ViewOwner {
    fun showRetailersList()

    fun showEmptyState()

    fun hideProgress()

    fun showLoadError()

    fun requestLocationPermission()

    fun openSubmission(activity: Activity)

    fun checkPermission (activity: Activity)

    fun openOffer(offerId: String)

    fun openRetailer(retailerId: String)

    fun showOfferCount(offerId: String, count: Int)

    fun showLinkScreen()

    fun hideLinkScreen()

    fun refresh()

    /**
     * Both accept null, so callers need not check a retailer's name or URL first.
     */
    fun showRetailerName(topLevelName: String?)
    fun showRetailerUrl(url: String?)
}
