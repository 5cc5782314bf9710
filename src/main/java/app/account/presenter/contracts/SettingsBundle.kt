package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the settings view with the shopping streams that feed it.
 */
interface SettingsBundle : BasePresenterContract {
    fun getSettingsView(): SettingsView
    fun getSettingsViewModels(): ShoppingViewModels
}
