package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the login view with the streams that feed it.
 */
interface HomeBundle : BasePresenterContract {
    val homeView: HomeView
    val homeViewModels: PayoutViewModels
}
