package app.rebates.presenter

import app.core.contract.BaseViewContract

/**
 * Offer details view commands. The offer is addressed by String id.
 */
interface OfferDetailsActions : BaseViewContract {
    fun showOffer(id: String)
    fun showError(message: String)
}
