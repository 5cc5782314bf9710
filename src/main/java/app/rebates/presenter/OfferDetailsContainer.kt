package app.rebates.presenter

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the actions the category gallery calls with the streams it observes.
 */
interface OfferDetailsContainer : BasePresenterContract {
    fun getActions(): OfferDetailsActions
    fun getStreams(): OfferDetailsStreams
}
