package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs login-style view actions with the profile edit streams.
 */
interface ProfileScreenBundle : BasePresenterContract {
    fun getScreenView(): LoginViewActions
    fun getScreenViewModels(): ProfileEditStreams
}
