package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * The payout history screen asks for its data once its streams are observed.
 */
interface ShoppingViewActions : BaseViewContract {
    fun load()
}
