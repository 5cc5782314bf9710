/*
 * Holds the account, title and tab data for one screen header; data-class equality lets a render
 * be skipped.
 */
package app.ui.offers

import app.ui.components.HeaderAccountUIModel
import app.ui.components.ScreenTitle
import app.ui.navigation.NavigationTab

data class ScreenHeaderUIModel(val account: HeaderAccountUIModel, val screenTitle: ScreenTitle, val tabInfo: NavigationTab)
