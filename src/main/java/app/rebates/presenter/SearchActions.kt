package app.rebates.presenter

import app.ui.contracts.ViewOwner

/**
 * What the offers screen tells its presenter. Offers and categories are addressed by String id.
 */
interface SearchActions : ViewOwner {
    fun activateOfferTapped(id: String)
    fun categoryTapped(id: String)
    fun offerDetailsTapped(id: String)
    fun signInTapped()
    fun showMapTapped()
    fun hideMapTapped()
    fun learnMoreTapped()
    fun hideTutorialTapped()
    fun toggleTutorialTapped()
}
