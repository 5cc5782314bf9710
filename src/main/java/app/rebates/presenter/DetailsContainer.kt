package app.rebates.presenter

import app.ui.contracts.BasePresenterContract

/**
 * Binds DetailsActions and DetailsStreams for the offer search screen.
 */
interface DetailsContainer : BasePresenterContract {
    val presenterActions: DetailsActions
    val searchActions: DetailsStreams
}
