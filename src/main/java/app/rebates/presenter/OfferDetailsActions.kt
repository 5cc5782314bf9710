package app.rebates.presenter

import app.ui.contracts.BaseViewContract

/**
 * Offer details view commands. The offer is addressed by String id.
 */
interface OfferDetailsActions : BaseViewContract {
    fun showOffer(id: String)
    fun showError(message: String)
}
