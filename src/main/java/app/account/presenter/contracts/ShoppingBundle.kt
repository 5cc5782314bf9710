package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the request-code view with its streams.
 */
interface ShoppingBundle : BasePresenterContract {
    val shoppingView: PayoutView
    val shoppingViewModels: VerifyCodeStreams
}
