package app.rebates.presenter

import app.ui.contracts.BaseViewContract

/**
 * Category gallery taps. The offer is addressed by String id.
 */
interface OfferDetailsActions : BaseViewContract {
    fun offerDetailsTapped(id: String)
    fun activateOfferTapped(id: String)
}
