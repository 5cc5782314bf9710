package app.rebates.presenter

import app.core.contract.BasePresenterContract

/**
 * Binds DetailsActions and DetailsStreams for the details screen.
 */
interface DetailsContainer : BasePresenterContract {
    val actions: DetailsActions
    val streams: DetailsStreams
}
