package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the shopping list view with its streams.
 */
interface ShoppingBundle : BasePresenterContract {
    fun getShoppingView(): PayoutView
    fun getShoppingViewModels(): VerifyCodeStreams
}
