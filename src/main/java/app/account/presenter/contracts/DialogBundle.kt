package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the receipt detail screen's inputs with the streams that feed it.
 */
interface DialogBundle : BasePresenterContract {
    val inputs: DialogView
    val outputs: DialogViewModels
}
