package app.rebates.presenter

import app.ui.contracts.BaseViewContract

/**
 * Offer search commands. Offers are addressed by String id.
 */
interface DetailsActions : BaseViewContract {
    fun cancelTapped()
    fun clearSearchTextTapped()
    fun offerDetailsTapped(id: String)
    fun activateOfferTapped(id: String)
    fun searchTextChanged(text: String)
}
