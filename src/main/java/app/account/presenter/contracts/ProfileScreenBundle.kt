package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the PayPal link form's actions with the streams that feed it.
 */
interface ProfileScreenBundle : BasePresenterContract {
    val screenView: LoginViewActions
    val screenViewModels: ProfileEditStreams
}
