package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the home view with the payout streams that feed it.
 */
interface HomeBundle : BasePresenterContract {
    fun getHomeView(): HomeView
    fun getHomeViewModels(): PayoutViewModels
}
