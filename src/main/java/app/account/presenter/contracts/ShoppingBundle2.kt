package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the second shopping view with its transaction streams.
 */
interface ShoppingBundle2 : BasePresenterContract {
    fun getShoppingView(): ShoppingViewActions2
    fun getShoppingViewModels(): TransactionViewModels
}
