package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the forgot-password view contract with the streams that feed it.
 */
interface ProfileBundle : BasePresenterContract {
    val profileView: ProfileView
    val profileViewModels: ProfileViewModels
}
