package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the payout history screen's actions with its streams.
 */
interface VerifyCodeBundle : BasePresenterContract {
    val verifyView: ShoppingViewActions
    val verifyViewModels: PayoutScreenStreams
}
