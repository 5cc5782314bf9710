package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the login view with the register-style streams.
 */
interface ProfileEditBundle : BasePresenterContract {
    fun getEditView(): LoginView
    fun getEditViewModels(): RegisterStreams
}
