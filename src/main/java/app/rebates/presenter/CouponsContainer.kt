package app.rebates.presenter

import app.ui.contracts.BasePresenterContract

/**
 * Binds ListActions and ListStreams for the coupons list screen.
 */
interface CouponsContainer : BasePresenterContract {
    val actions: ListActions
    val streams: ListStreams
}
