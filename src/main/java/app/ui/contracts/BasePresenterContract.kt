package app.ui.contracts

import app.dashboard.events.AppNavigator

/**
 * What every presenter offers its controller: the screen it shows, for analytics, and a refresh.
 */
interface BasePresenterContract {
    val navigator: AppNavigator
    fun refresh()
}
