package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the dialog view with the streams that feed it.
 */
interface DialogBundle : BasePresenterContract {
    fun getDialogView(): DialogView
    fun getDialogViewModels(): DialogViewModels
}
