package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the verify-code view with its streams.
 */
interface ProfileEditBundle : BasePresenterContract {
    val editView: LoginView
    val editViewModels: RegisterStreams
}
