package app.rebates.presenter

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the actions the view calls with the streams it observes.
 */
interface OfferDetailsContainer : BasePresenterContract {
    val actions: OfferDetailsActions
    val streams: OfferDetailsStreams
}
