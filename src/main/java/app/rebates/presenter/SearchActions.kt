package app.rebates.presenter

import app.ui.contracts.ViewOwner

/**
 * Search screen commands. selectOffer identifies an offer by String, not by OfferModel.
 */
interface SearchActions : ViewOwner {
    /**
     * Triggers a search for a given term.
     */
    fun search(text: String)

    fun showMap()
    fun hideMap()
    fun filterByCategory(category: String)

    /**
     * Selects the given offer.
     */
    fun selectOffer(customerOffer: String)

    /**
     * Refreshes the list.
     */
    fun refreshList()

    fun showLoading()
    fun hideLoading()
    fun showEmpty()
}
