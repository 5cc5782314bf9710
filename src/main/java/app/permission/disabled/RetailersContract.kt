/*
 * Pairs the retailers view with its screen event streams, inside deep link state.
 */
package app.permission.disabled

import app.ui.contracts.DeepLinkState

interface RetailersContract : DeepLinkState<RetailersView> {
    val retailersView: RetailersView
    val events: RetailersScreenEvents
}
