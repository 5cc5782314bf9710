package app.account.presenter.contracts

import app.ui.contracts.BaseViewContract

/**
 * Smallest view contract here: a loading indicator shown and hidden.
 */
interface ScreenView : BaseViewContract {
    fun showLoading()
    fun hideLoading()
}
