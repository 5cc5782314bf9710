package app.account.presenter.contracts

import app.ui.contracts.BasePresenterContract

/**
 * Pairs the register screen's actions with the streams that feed it.
 */
interface SettingsBundle : BasePresenterContract {
    val settingsView: SettingsView
    val settingsViewModels: ShoppingViewModels
}
