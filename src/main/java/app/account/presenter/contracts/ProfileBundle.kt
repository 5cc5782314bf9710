package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the profile view contract with the streams that feed it.
 */
interface ProfileBundle : BasePresenterContract {
    fun getProfileView(): ProfileView
    fun getProfileViewModels(): ProfileViewModels
}
