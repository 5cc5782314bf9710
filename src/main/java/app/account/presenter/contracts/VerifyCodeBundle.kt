package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the verify-code view actions with their screen streams.
 */
interface VerifyCodeBundle : BasePresenterContract {
    fun getVerifyView(): ShoppingViewActions
    fun getVerifyViewModels(): PayoutScreenStreams
}
