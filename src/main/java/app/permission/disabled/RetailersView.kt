package app.permission.disabled

import android.app.Activity
import app.ui.contracts.ViewOwner

/**
 * What the retailers screen and its cells tell the presenter.
 */
interface RetailersView : ViewOwner {
    fun retryTapped()

    fun accountTapped()

    fun hideTutorialTapped()

    fun settingsTapped()

    fun searchTapped()

    fun requestLocationTapped(activity: Activity)

    /** Link card tapped on the retailer with this id. */
    fun linkCardTapped(retailerId: String)

    /** Submit receipt tapped on the retailer with this id. */
    fun submitReceiptTapped(retailerId: String)

    fun editTapped(sectionId: String)

    fun infoTapped()

    fun learnMoreTapped()

    /** Shows or hides the tutorial. */
    fun toggleTutorialTapped()

    /** The screen is shown again, in this activity. */
    fun attach(activity: Activity)

    fun deleteRetailerTapped(retailerId: String)

    fun retailerTapped(chainAlias: String, position: Int)

    /** A receipt for the [chainAlias] retailer was submitted with [offerCount] offers. */
    fun submissionCompleted(chainAlias: String, offerCount: Int)
}
