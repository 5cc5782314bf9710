package app.rebates.presenter

import app.ui.contracts.BasePresenterContract

/**
 * Binds ListActions and ListStreams for the offer details screen.
 */
interface CouponsContainer : BasePresenterContract {
    fun getActions(): ListActions
    fun getStreams(): ListStreams
}
