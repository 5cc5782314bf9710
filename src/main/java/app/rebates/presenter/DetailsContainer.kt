package app.rebates.presenter

import app.ui.contracts.BasePresenterContract

/**
 * Binds DetailsActions and DetailsStreams for the details screen.
 */
interface DetailsContainer : BasePresenterContract {
    val actions: DetailsActions
    val streams: DetailsStreams
}
