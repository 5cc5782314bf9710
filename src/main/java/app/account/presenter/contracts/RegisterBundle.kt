/*
 * Pairs the signed-in screen's view contract with its content and done streams.
 */
package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

interface RegisterBundle : BasePresenterContract {
    val registerView: ScreenView
    val registerViewModels: RegisterViewModels
}
